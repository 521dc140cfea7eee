/*
 * ItemTouchHelper callback for lists whose view holders are NoticeAdapter.NoticeViewHolder. During
 * a swipe only the holder's foreground layout is moved and drawn, so whatever lies behind it in
 * the row comes into view. A finished swipe is handed to a SwipeListener with its direction and
 * adapter position.
 */
package galtezo.atedpho.tostatus.viewclass;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import galtezo.atedpho.tostatus.adapter2.NoticeAdapter;
import galtezo.atedpho.tostatus.other.CarouselLinearLayout;

public class SwipeCallback extends android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback {

    public static String tag = "66b9";
    /**
     * Must be non-null, because onSwiped calls it without a check.
     */
    private SwipeListener callback;

    public static String getCarouselTag() {
        return CarouselLinearLayout.tag;
    }

    public interface SwipeListener{
        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    public SwipeCallback(int dragDirs, int swipeDirs,SwipeListener listener) {

        // dragDirs and swipeDirs are ItemTouchHelper direction flags; 0 for dragDirs turns
        // dragging off.
        super(dragDirs, swipeDirs);
        this.callback=listener;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // The cast throws ClassCastException for any other holder type, so this callback only
        // works on a RecyclerView backed by NoticeAdapter.
        RelativeLayout relativeLayout = ((NoticeAdapter.NoticeViewHolder)viewHolder).foreground;
        getDefaultUIUtil().onDraw(c,recyclerView,relativeLayout,dX,dY,actionState,isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // getAdapterPosition can be -1 if the adapter data changed before the swipe ended, so the
        // listener should check it before indexing.
        callback.onItemSwiped(viewHolder,direction, viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int dragFlags, int swiperFlags) {
        return super.convertToAbsoluteDirection(dragFlags, swiperFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returns true without moving any adapter data; it is only called when dragDirs is
        // non-zero.
        return true;
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        RelativeLayout relativeLayout = ((NoticeAdapter.NoticeViewHolder)viewHolder).foreground;
        getDefaultUIUtil().onDrawOver(c,recyclerView,relativeLayout,dX,dY,actionState,isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // ItemTouchHelper passes a null holder when the selection ends, so this check keeps the
        // cast below from failing there.
        if (viewHolder!=null){
            RelativeLayout relativeLayout = ((NoticeAdapter.NoticeViewHolder)viewHolder).foreground;
            getDefaultUIUtil().onSelected(relativeLayout);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RelativeLayout relativeLayout = ((NoticeAdapter.NoticeViewHolder)viewHolder).foreground;
        // Resets the translation the swipe applied to the foreground, so a recycled row is drawn
        // in place again.
        getDefaultUIUtil().clearView(relativeLayout);
    }
}
