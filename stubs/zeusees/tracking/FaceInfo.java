// Stand-in for the HyperLandmark face tracker's result type (zeusees.tracking.FaceInfo).
package zeusees.tracking;

/**
 * One tracked face: 106 landmark points as x, y pairs in frame pixels.
 */
public class FaceInfo {
    public int[] landmarks = new int[106 * 2];
}
