/*
 * Orders stored student records by the name at the start of each record, ascending when built with
 * "Ascending" and descending for any other string. Each record is read as two UTF strings, name
 * then department.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

public class RMSComparator implements RecordComparator {

    private String sortingOrder;

    public RMSComparator(String sortingOrder) {
        this.sortingOrder = sortingOrder;
    }

    public int compare(byte[] rec1, byte[] rec2) {
        // Stays -1 and is returned if a record can't be read before the names are compared.
        int result = -1;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(rec1);
            DataInputStream dis = new DataInputStream(bis);
            String studentName1 = dis.readUTF();
            dis.readUTF();

            bis = new ByteArrayInputStream(rec2);
            dis = new DataInputStream(bis);
            String studentName2 = dis.readUTF();
            dis.readUTF();
            // Compares by UTF-16 char values, so case counts: "Zed" sorts before "amy". "Amy"
            // against "Bob" gives a negative result, so PRECEDES when ascending and FOLLOWS
            // otherwise.
            result = studentName1.compareTo(studentName2);
            if (result == 0) {
                return RecordComparator.EQUIVALENT;
            } else if (result < 0) {
                if (sortingOrder.equals("Ascending")) {
                    return RecordComparator.PRECEDES;
                } else {
                    return RecordComparator.FOLLOWS;
                }
            } else {
                if (sortingOrder.equals("Ascending")) {
                    return RecordComparator.FOLLOWS;
                } else {
                    return RecordComparator.PRECEDES;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
