// Stand-in for the HyperLandmark face tracker (zeusees.tracking.FaceTracking); detects no faces.
package zeusees.tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks faces in NV21 frames: update() takes a frame, getTrackingInfo() the faces found in it.
 * The stand-in has no model, so the list is always empty.
 */
public class FaceTracking {
    private final String modelPath;
    private final List<FaceInfo> faces = new ArrayList<FaceInfo>();

    public FaceTracking(String modelPath) {
        this.modelPath = modelPath;
    }

    public void update(byte[] nv21, int height, int width) {
        faces.clear();
    }

    public List<FaceInfo> getTrackingInfo() {
        return new ArrayList<FaceInfo>(faces);
    }
}
