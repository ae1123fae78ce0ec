// Stand-in for the host framework: the marker of a node that a search found.
package org.dorlerio.marker;

import java.util.ArrayList;
import java.util.List;

import org.dorlerio.Tree;

public final class SearchResult implements Marker {

    /**
     * A copy of the tree carrying one more SearchResult marker.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Tree> T found(T tree) {
        List<Marker> markers = new ArrayList<>(tree.getMarkers());
        markers.add(new SearchResult());
        return (T) tree.withMarkers(markers);
    }
}
