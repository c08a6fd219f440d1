/*
 * Loads payment settings at construction. The constructor reads a header from the "w.w" resource,
 * reads past the first entry of "u.u", and loads a stored count from the "payRecode" record store
 * into the static payStatus, never below 0. recordId ends as the first header int, or as "NOFILE"
 * when the header id could not be built. The static block sets gameTitle. Read errors are printed
 * and otherwise ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PaymentStore
{
    private String recordId = null;
    /**
     * Stays 1 until a PaymentStore is built; the constructor then replaces it with the stored
     * count, or with 0.
     */
    private static int payStatus = 1;
    private static String gameTitle;

    static
    {
        // The billing texts are built here but not kept.
        String[] billingInfo = { "原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它" };
        gameTitle = "游戏名";
        String billingText = "如果按支付后,直接转到用户取消页面,请按下面步骤设置:^完全退出游戏,然后游戏->" + gameTitle + "->右软键更多->权限->信息功能->选择'每次询问',再重新打开'" + gameTitle + "'就可以付费,并进行游戏." + "^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650";
    }

    public PaymentStore()
    {
        String billingTitle = null;

        billingTitle = readResourceHeader();

        // A missing or partly unreadable header marks the id as "NOFILE", even when
        // readResourceHeader already set it from the first int.
        if( billingTitle == null )
        {
            this.recordId = "NOFILE";
        }
        readConfigResource(1);

        payStatus = readStoredCount();
        // readStoredCount returns -1 when there is no record or the read fails; that value becomes
        // 0 here.
        if( payStatus < 0 )
        {
            payStatus = 0;
        }
    }

    /**
     * Reads the header of the "w.w" resource.
     * @return an id built from the header values, or null when the resource
     *         is missing or could not be read
     */
    private String readResourceHeader()
    {
        String title = null;
        InputStream resource = getClass().getResourceAsStream("w.w");
        DataInputStream paymentConfig = new DataInputStream(resource);

        if (resource != null)
        {
            try
            {
                // Set before the remaining reads, so a failure later in the header leaves it set
                // while title stays null.
                this.recordId = String.valueOf(paymentConfig.readInt());
                int paymentCode = paymentConfig.readInt();
                long option2 = paymentConfig.readLong();
                    
                // Build an id from the header values
                title = recordId + paymentCode + option2;

                
                // These reads only advance the stream; their values are dropped.
                paymentConfig.readUTF();
                paymentConfig.readLong();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try
                {
                    // Runs whether or not a read failed.
                    paymentConfig.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return title;
    }

    /**
     * Reads past the first entry of the "u.u" resource; the values are not kept.
     */
    private void readConfigResource(int limit)
    {
        InputStream resource = getClass().getResourceAsStream("u.u");
        DataInputStream paymentConfig = new DataInputStream(resource);

        if (resource != null)
        {
            try
            {
                paymentConfig.skipBytes(1);

                // Runs exactly once. After the skipped first byte it reads one byte and three
                // modified-UTF strings.
                for (int i = 0; i <= 0; i++)
                {
                    paymentConfig.readByte();
                    paymentConfig.readUTF();
                    paymentConfig.readUTF();
                    paymentConfig.readUTF();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try
                {
                    paymentConfig.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads record 1 (RMS record ids start at 1) of "payRecode" as a big-endian int, creating the
     * store if it is absent. Returns -1 when the store is empty or one of the caught exceptions is
     * thrown.
     */
    private static int readStoredCount()
    {
            int n = -1;
            try
            {
                RecordStore recordStore = RecordStore.openRecordStore("payRecode", true);
                if (recordStore.getNumRecords() > 0)
                {
                    byte[] b = recordStore.getRecord(1);
                    ByteArrayInputStream bais = new ByteArrayInputStream(b);
                    DataInputStream data = new DataInputStream(bais);
                    n = data.readInt();
                    data.close();
                    bais.close();
                }
                if (recordStore != null)
                {
                    recordStore.closeRecordStore();
                }
            }
            catch (RecordStoreNotOpenException e)
            {
                e.printStackTrace();
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
            return n;
    }

}
