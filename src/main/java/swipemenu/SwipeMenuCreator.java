package swipemenu;

import java.util.List;

/**
 * Builds the swipe menu of one row of a SwipeMenuListView. An empty list means the row has no
 * menu and does not swipe.
 */
public interface SwipeMenuCreator {

    /** position is the adapter position (list headers not counted). */
    List<SwipeMenuItem> create(int position, int viewType);
}
