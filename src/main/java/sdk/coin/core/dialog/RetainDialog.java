/*
 * A DialogFragment whose AlertDialog has two buttons: keep watching, and give up the reward. Each
 * button forwards to retainListener when one is set. The dialog cannot be cancelled, so back
 * presses and outside taps leave it open and the user has to pick a button.
 */
package sdk.coin.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to keep watching before the coin video closes without its reward.
 */
public class RetainDialog extends DialogFragment {

    /**
     * Set by the host before the dialog is shown. When it is null, a button press only dismisses
     * the dialog.
     */
    public Listener retainListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment applies cancelability from the fragment to its dialog, so it is set here
        // and not on the dialog.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage("现在关闭将无法获得金币奖励，确定要关闭吗？")
                .setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (retainListener != null) {
                            retainListener.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton("放弃奖励", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (retainListener != null) {
                            retainListener.onNegativeClick();
                        }
                    }
                })
                .create();
    }

    public interface Listener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
