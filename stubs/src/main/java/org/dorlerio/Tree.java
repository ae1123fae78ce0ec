// Stand-in for the host framework: what every node of a tree is.
package org.dorlerio;

import java.util.List;

import org.dorlerio.marker.Marker;

public interface Tree {
    List<Marker> getMarkers();

    Tree withMarkers(List<Marker> markers);
}
