/**
 * Holds one private static version number, set to 2.
 */
public final class Settings
{
   private static int version = 2;
}
