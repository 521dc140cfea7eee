/*
 * Shows an untitled, non-cancelable progress dialog and short toasts for the given context; show2
 * must run before dismiss.
 */
package galtezo.atedpho.tostatus.viewclass;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Toast;

import galtezo.atedpho.tostatus.R;

public class ProgressDialogHelper {

    public static String tag = "iXPcc";
    private Context context;
    private Dialog dialog;

    public ProgressDialogHelper(Context context){
        this.context=context;

    }

    public void show2(){
        dialog = new Dialog(context, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_progress);
        // Back presses and outside taps cannot close it, so the caller has to call dismiss.
        dialog.setCancelable(false);
        dialog.show();


    }

    public void showMessage(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * dialog is null until show2 runs, so calling this first throws NullPointerException.
     */
    public void dismiss(){
        dialog.dismiss();
    }
}
