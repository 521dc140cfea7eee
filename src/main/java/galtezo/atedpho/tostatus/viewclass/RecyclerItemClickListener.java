/*
 * Turns single taps on RecyclerView rows into onItemClick callbacks with the tapped view and its
 * adapter position, and leaves scrolling to the RecyclerView.
 */
package galtezo.atedpho.tostatus.viewclass;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public static String getGestureTag() {
        return SwipeCallback.tag;
    }

    public static String getSecondTag() {
        return PreferenceStore.secondTag;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final OnItemClickListener listener){
        this.listener=listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            // Returning true makes gestureDetector.onTouchEvent report true on the up event of a
            // single tap, which is what fires the click.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View child = recyclerView.findChildViewUnder(motionEvent.getX(),motionEvent.getY());
        // child is null when the touch falls outside any row, and drags or long presses make the
        // detector return false, so none of them clicks.
        if(child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)){
            // The position can be RecyclerView.NO_POSITION, -1, if the row is being removed.
            listener.onItemClick(child,recyclerView.getChildAdapterPosition(child));

        }
        // Always false, so the RecyclerView keeps the gesture and scrolls as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }
}
