package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

/**
 * Stand-in for GuideView's listener: called with the target view once the guide is dismissed.
 */
public interface GuideListener {

    void onDismiss(View view);
}
