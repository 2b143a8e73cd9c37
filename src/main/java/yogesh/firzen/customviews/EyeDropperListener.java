/*
 * Declares the callbacks for a colour being picked or hovered.
 */
package yogesh.firzen.customviews;

public interface EyeDropperListener {
    void onColorPicked(int pickedColor, String hexColorVal);
    void onEyeDropperToolPositionChange(int pickedColor, String hexColorVal);
}
