import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

/**
 * Accepts the records whose department, the second UTF string, equals the given text exactly.
 */
public class RMSFilter implements RecordFilter {

    private String filterString;

    public RMSFilter(String filterString) {
        this.filterString = filterString;
    }

    public boolean matches(byte[] candidate) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(candidate);
            DataInputStream dis = new DataInputStream(bis);
            // Each record holds the name and then the department as two UTF strings.
            dis.readUTF();
            String studentDept = dis.readUTF();
            return studentDept.equals(filterString);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
