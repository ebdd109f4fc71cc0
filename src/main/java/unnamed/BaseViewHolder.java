package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Wraps an inflated view and looks up its children.
 */
public class BaseViewHolder {
    public final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }
}
