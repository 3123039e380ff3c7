package b9;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a transaction receipt shows, passed to ShareActivity in an intent (hence Serializable)
 * and printed by BluetoothPrinter. A row is a label and a value; a value may hold "{HARGA}",
 * which is replaced with the price the receipt is made for.
 */
public class ReceiptData implements Serializable {
    private final String date, title, subtitle, serialNumber, serialNumberLabel, message;
    private final ArrayList<String[]> rows;

    public ReceiptData(String date, String title, String subtitle, ArrayList<String[]> rows,
                       String serialNumber, String serialNumberLabel, String message) {
        this.date = date;
        this.title = title;
        this.subtitle = subtitle;
        this.rows = rows;
        this.serialNumber = serialNumber;
        this.serialNumberLabel = serialNumberLabel;
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<String[]> getRows() {
        return rows;
    }

    /** "" when the transaction has none yet. */
    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSerialNumberLabel() {
        return serialNumberLabel;
    }

    public String getMessage() {
        return message;
    }
}
