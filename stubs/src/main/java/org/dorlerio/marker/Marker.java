// Stand-in for the host framework: something attached to a node of a tree.
package org.dorlerio.marker;

public interface Marker {
}
