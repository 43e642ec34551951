package com.cydetec.common.vr.view.skybox;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.cydetec.common.vr.VrImageCache;
import com.cydetec.common.vr.view.NativeVRView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of the native panorama preview: a cube around the eye textured with the six faces
 * of a panorama (a cube map). The faces are taken from the image cache when given; the pose (the
 * start direction, the drag and gyroscope offsets, the zoom) is kept in plain fields that the view
 * sets from the UI thread, and only the Renderer callbacks, on the GL thread, make GL calls.
 */
public class SkyBoxRenderer implements GLSurfaceView.Renderer {
    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_SCALE = 3f;

    private static final String VERTEX_SHADER = "uniform mat4 u_Matrix;\n"
            + "attribute vec3 a_Position;\n"
            + "varying vec3 v_Position;\n"
            + "void main() {\n"
            + "    v_Position = a_Position;\n"
            + "    gl_Position = (u_Matrix * vec4(a_Position, 1.0)).xyww;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform samplerCube u_TextureUnit;\n"
            + "varying vec3 v_Position;\n"
            + "void main() {\n"
            + "    gl_FragColor = textureCube(u_TextureUnit, v_Position);\n"
            + "}\n";
    /** The corners of the cube, and its 12 triangles seen from inside. */
    private static final float[] CUBE = {-1, 1, 1, 1, 1, 1, -1, -1, 1, 1, -1, 1, -1, 1, -1, 1, 1, -1, -1, -1, -1, 1, -1, -1};
    private static final byte[] TRIANGLES = {1, 3, 0, 0, 3, 2, 4, 6, 5, 5, 6, 7, 0, 2, 4, 4, 2, 6, 5, 7, 1, 1, 7, 3,
            5, 1, 4, 4, 1, 0, 6, 2, 7, 7, 2, 3};

    private NativeVRView.VRViewListener mListener;
    private int mFov = 80;
    private volatile float mFovScale = 1f;
    private volatile float mDeltaX;
    private volatile float mDeltaY;
    private List<Double> mPosition;
    private final float[] mBaseRotation = new float[16];
    private float mLatitude;
    private float mLongitude;
    /** The faces in GL order (+X, -X, +Y, -Y, +Z, -Z), and whether the GL thread has them yet. */
    private volatile Bitmap[] mFaces;
    private volatile boolean mFacesUploaded;

    // GL state, used on the GL thread only.
    private int mProgram;
    private int mTexture;
    private float mAspect = 1f;
    private final float[] mProjection = new float[16];
    private final float[] mView = new float[16];
    private final float[] mMatrix = new float[16];
    private final FloatBuffer mVertices = ByteBuffer.allocateDirect(CUBE.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(CUBE);
    private final ByteBuffer mIndices = ByteBuffer.allocateDirect(TRIANGLES.length).put(TRIANGLES);

    public SkyBoxRenderer(Context context) {
        Matrix.setIdentityM(mBaseRotation, 0);
        mVertices.position(0);
        mIndices.position(0);
    }

    public void setOnViewListener(NativeVRView.VRViewListener listener) {
        mListener = listener;
    }

    /**
     * The faces' image urls in GL order (the view passes right, left, down, up, back, front, up and
     * down swapped for bitmaps uploaded top-down). They come from the image cache; the listener
     * hears that they are ready to draw, or that one can't be had.
     */
    public void setCubeMap(String right, String left, String down, String up, String back, String front) {
        String[] urls = {right, left, down, up, back, front};
        Bitmap[] faces = new Bitmap[urls.length];
        for (int i = 0; i < urls.length; i++) {
            faces[i] = VrImageCache.getInstance().get(urls[i]);
            if (faces[i] == null) {
                if (mListener != null) {
                    mListener.onLoadTextureFail();
                }
                return;
            }
        }
        mFaces = faces;
        mFacesUploaded = false;
        if (mListener != null) {
            mListener.onLoadFinished();
        }
    }

    public void initFov(int fov) {
        mFov = fov;
    }

    public void initPosition(List<Double> position) {
        mPosition = position;
    }

    /**
     * The panorama's own orientation, turned into a rotation matrix.
     */
    public void initQuaternion(double x, double y, double z, double w) {
        double n = Math.sqrt(x * x + y * y + z * z + w * w);
        if (n == 0) {
            Matrix.setIdentityM(mBaseRotation, 0);
            return;
        }
        x /= n;
        y /= n;
        z /= n;
        w /= n;
        float[] m = mBaseRotation;
        m[0] = (float) (1 - 2 * (y * y + z * z));
        m[1] = (float) (2 * (x * y + z * w));
        m[2] = (float) (2 * (x * z - y * w));
        m[4] = (float) (2 * (x * y - z * w));
        m[5] = (float) (1 - 2 * (x * x + z * z));
        m[6] = (float) (2 * (y * z + x * w));
        m[8] = (float) (2 * (x * z + y * w));
        m[9] = (float) (2 * (y * z - x * w));
        m[10] = (float) (1 - 2 * (x * x + y * y));
        m[3] = m[7] = m[11] = m[12] = m[13] = m[14] = 0;
        m[15] = 1;
    }

    public void initLatitude(float latitude) {
        mLatitude = latitude;
    }

    public void initLongitude(float longitude) {
        mLongitude = longitude;
    }

    public void setDeltaX(float yaw) {
        mDeltaX = yaw;
    }

    public void setDeltaY(float pitch) {
        mDeltaY = pitch;
    }

    public float getTrueFov() {
        return mFov / mFovScale;
    }

    public float getTrueFovScale() {
        return mFovScale;
    }

    /**
     * Zooms by the ratio, within 0.8x (wider) and 3x (closer).
     */
    public void setFovScale(float ratio) {
        mFovScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mFovScale * ratio));
    }

    public void onTouchUp() {
        if (mListener != null) {
            mListener.onRotate(getRouteBackBeanStr());
        }
    }

    /**
     * The pose for the web viewer, in degrees: {"longitude","latitude","fov","position"}. It holds
     * no single quote, so it can be put into javascript:fn('...').
     */
    public String getRouteBackBeanStr() {
        JSONObject pose = new JSONObject();
        try {
            pose.put("longitude", round(mLongitude + mDeltaX));
            pose.put("latitude", round(mLatitude + mDeltaY));
            pose.put("fov", round(getTrueFov()));
            pose.put("position", mPosition == null ? new JSONArray() : new JSONArray(mPosition));
        } catch (JSONException e) {
            return "";
        }
        return pose.toString();
    }

    private static double round(float degrees) {
        return Math.round(degrees * 100) / 100.0;
    }

    public void destroyView() {
        mListener = null;
        mFaces = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTexture = textures[0];
        // A new surface has a new context: the faces are uploaded again.
        mFacesUploaded = false;
        GLES20.glClearColor(0f, 0f, 0f, 0f);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mAspect = height == 0 ? 1f : (float) width / height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Bitmap[] faces = mFaces;
        if (faces == null) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, mTexture);
        if (!mFacesUploaded) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            for (int i = 0; i < faces.length; i++) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, faces[i], 0);
            }
            mFacesUploaded = true;
        }
        Matrix.perspectiveM(mProjection, 0, getTrueFov(), mAspect, 0.1f, 10f);
        Matrix.setIdentityM(mView, 0);
        Matrix.rotateM(mView, 0, -(mLatitude + mDeltaY), 1f, 0f, 0f);
        Matrix.rotateM(mView, 0, mLongitude + mDeltaX, 0f, 1f, 0f);
        Matrix.multiplyMM(mMatrix, 0, mView, 0, mBaseRotation, 0);
        Matrix.multiplyMM(mView, 0, mProjection, 0, mMatrix, 0);

        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "u_Matrix"), 1, false, mView, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_TextureUnit"), 0);
        int position = GLES20.glGetAttribLocation(mProgram, "a_Position");
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, TRIANGLES.length, GLES20.GL_UNSIGNED_BYTE, mIndices);
    }
}
