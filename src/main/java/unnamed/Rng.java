package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * One seeded random generator for the whole game, and record-store helpers that each open and
 * close their store.
 */
public final class Rng
{
    private static final Random random = new Random();

    public static void setSeed(long seed)
    {
        Rng.random.setSeed(seed);
    }

    // A number from 0 to n - 1.
    public static int nextInt(int n)
    {
        return Rng.random.nextInt(n);
    }

    // The bytes of record id, or null when the store or the record is missing.
    public static byte[] readRecord(String store, int id)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(store, false);
            return rs.getRecord(id);
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            close(rs);
        }
    }

    // Adds empty records until id exists, then sets it.
    public static boolean writeRecord(String store, int id, byte[] data)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(store, true);
            while (rs.getNextRecordID() <= id)
            {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            close(rs);
        }
    }

    public static DataInputStream openRecord(String store, int id)
    {
        byte[] data = readRecord(store, id);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    public static void deleteStore(String store)
    {
        try
        {
            RecordStore.deleteRecordStore(store);
        }
        catch (Exception e) {}
    }

    // The bytes the store takes, 0 when it cannot be opened.
    public static int getSize(String store)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(store, false);
            return rs.getSize();
        }
        catch (Exception e)
        {
            return 0;
        }
        finally
        {
            close(rs);
        }
    }

    private static void close(RecordStore rs)
    {
        try
        {
            if (rs != null)
            {
                rs.closeRecordStore();
            }
        }
        catch (Exception e) {}
    }
}
