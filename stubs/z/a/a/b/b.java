// Stand-in for the card SDK's 3-D Secure dialog (billing), under the names its callers use: answers the hosting activity with "declined" unless a test sets an answer.
package z.a.a.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

public class b extends DialogFragment {
    private static String testPaRes;
    private boolean answered;

    /** For tests only: the PaRes the bank answers with (null: declined). */
    public static void setAnswerForTest(String paRes) { testPaRes = paRes; }

    public static b n(String acsUrl, String md, String paReq) {
        Bundle args = new Bundle();
        args.putString("acs_url", acsUrl);
        args.putString("md", md);
        args.putString("pa_req", paReq);
        b dialog = new b();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("3-D Secure")
                .setMessage("Подтверждение платежа банком…")
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (answered) return;
        answered = true;
        final String paRes = testPaRes;
        // acs_url and pa_req are stored but never read, so no bank page is loaded, unlike the
        // SDK's dialog, which shows the ACS page in a web view.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isAdded()) return;
            Object host = getActivity();
            String md = requireArguments().getString("md");
            dismissAllowingStateLoss();
            if (host instanceof a) {
                if (paRes != null) {
                    ((a) host).b(md, paRes);
                } else {
                    ((a) host).a("Банк отклонил проверку 3-D Secure");
                }
            }
        });
    }
}
