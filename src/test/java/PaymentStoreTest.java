/*
 * payStatus is 0 after startup, and recordId is NOFILE while there is no payRecode record. Once 7
 * is written there, a new PaymentStore sets the static payStatus to 7.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The payment data read at class load. */
public class PaymentStoreTest
{
    @Test
    public void readsNoFileAndTheStoredCount() throws Exception
    {
        GameHost.startWithSound(false);
        assertEquals(0, GameHost.getInt(PaymentStore.class, "payStatus"));

        assertEquals("NOFILE", GameHost.get(new PaymentStore(), "recordId"));
        GameHost.writeRecord("payRecode", 7);
        new PaymentStore();
        assertEquals(7, GameHost.getInt(PaymentStore.class, "payStatus"));
    }
}
