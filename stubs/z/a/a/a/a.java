// Stand-in for the card SDK's Card (billing), under the names its callers use: number and expiry checks, and a cryptogram made from the card fields.
package z.a.a.a;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Calendar;

public class a {
    private final String number;
    private final String expDate;
    private final String cvc;

    public a(String number, String expDate, String cvc) {
        this.number = number;
        this.expDate = expDate;
        this.cvc = cvc;
    }

    /** Expiry as MMYY (or MM/YY): a real month, and not before the current month. */
    public static boolean b(String expDate) {
        if (expDate == null) return false;
        String digits = expDate.replace("/", "");
        if (!digits.matches("\\d{4}")) return false;
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = 2000 + Integer.parseInt(digits.substring(2));
        if (month < 1 || month > 12) return false;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || year == thisYear && month >= now.get(Calendar.MONTH) + 1;
    }

    /** Number: 13 to 19 digits that pass the Luhn check. */
    public static boolean c(String number) {
        if (number == null || !number.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) { digit *= 2; if (digit > 9) digit -= 9; }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** The cryptogram sent instead of the card: Base64 (no wrap) of "number@expiry@cvc@publicId". */
    public String a(String publicId) {
        // The fields are only joined and Base64-encoded, so number and CVC can be read back from
        // the result, unlike the SDK's cryptogram, which is encrypted.
        String fields = number + "@" + expDate + "@" + cvc + "@" + publicId;
        return Base64.encodeToString(fields.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
