/*
 * Callback receiving a rotation in degrees around a given center point.
 */
package zoom_img;

interface OnRotateListener {
    void onRotate(float degrees, float centerX, float centerY);

}
