/*
 * Shared-element callback that swaps in the views listed in transitionViews for the framework's
 * own mapping. When the transition ends, it remeasures and relays those same views. The list must
 * be filled before the transition maps its elements.
 */
package app.media;

import android.view.View;

import androidx.core.app.SharedElementCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewTransitionCallback extends SharedElementCallback {
    public final List<View> transitionViews = new ArrayList<>();

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        // When transitionViews is empty, the framework's mapping is left untouched.
        if (!transitionViews.isEmpty()) {
            // Drop every non-system shared element and map the tracked views instead
            ArrayList<String> mapToRemove = names.size() > 0 ? new ArrayList<>(names.size()) : null;
            for (String name : names) {
                // Names that start with android are kept; the platform uses that prefix for its
                // own elements, such as the bar backgrounds.
                if (!name.startsWith("android")) {
                    if (mapToRemove != null) {
                        mapToRemove.add(name);
                    }
                }
            }
            if (mapToRemove != null && mapToRemove.size() > 0) {
                names.removeAll(mapToRemove);
                for (String s : mapToRemove) {
                    sharedElements.remove(s);
                }
            }
            for (View view : transitionViews) {
                // Each tracked view's transition name becomes its key, so each view needs a
                // transition name set.
                String name = view.getTransitionName();
                names.add(name);
                sharedElements.put(name, view);
            }
        }
    }

    @Override
    public void onSharedElementEnd(List<String> names, List<View> sharedElements,
                      List<View> sharedElementSnapshots) {
        // Measuring with EXACTLY specs at the current size and laying out at the current bounds
        // makes each view redo its own layout once the transition is over.
        for (View view : transitionViews) {
            int widthSpec =
                    View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec =
                    View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY);
            view.measure(widthSpec, heightSpec);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }
}
