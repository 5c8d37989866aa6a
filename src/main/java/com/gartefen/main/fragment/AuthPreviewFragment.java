/*
 * Shows a pre-login screen: a looping background video fills the display height on a TextureView,
 * with buttons for login, closing the activity and social-network registration. onViewCreated
 * wires the buttons, builds a one-entry list of video URIs and reads that video's pixel size into
 * mVideoWidth/mVideoHeight. It then calls initVideo, which uses those fields to size and transform
 * the view, so the size must be read first. When the surface texture becomes available, a new
 * MediaPlayer is pointed at the next URI in the list and started once prepared. onDestroy stops
 * and releases that player.
 */
package com.gartefen.main.fragment;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartefen.main.R;
import com.gartefen.main.model.SocialNetworkType;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.ViewHelper;

import java.util.ArrayList;

import xyz.truenight.utils.log.Tracer;

public class AuthPreviewFragment extends Fragment {

    private TextureView textureView;
    private MediaPlayer mMediaPlayer;
    /**
     * Index into mVideoUriList of the file handed to the player; initVideo sets it to -1 so the
     * first advance selects index 0.
     */
    private int videoFileNumber = 0;
    /**
     * Video size in pixels from metadata; stays 0 if the metadata read fails, and initVideo then
     * falls back to the display width.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private ArrayList<Uri> mVideoUriList;

    private ImageView facebook;
    private ImageView odnoklassniki;
    private ImageView vk;

    private View loginButton;
    private View closeImageButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        loginButton = view.findViewById(R.id.loginButton);
        closeImageButton = view.findViewById(R.id.closeImageButton);
        facebook = (ImageView) view.findViewById(R.id.facebook);
        odnoklassniki = (ImageView) view.findViewById(R.id.odnoklassniki);
        vk = (ImageView) view.findViewById(R.id.vk);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stacks AuthFragment over the container under a back-stack name taken from
                // AuthSelectFragment; commitAllowingStateLoss lets this commit even after the
                // activity state was saved.
                getFragmentManager().beginTransaction()
                        .add(R.id.container, AuthFragment.newInstance())
                        .addToBackStack(AuthSelectFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        });
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracer.print();
                IntentStarter.showSocialRegDialog(getActivity(), SocialNetworkType.VK);
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracer.print();
                IntentStarter.showSocialRegDialog(getActivity(), SocialNetworkType.FB);
            }
        });
        odnoklassniki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracer.print();
                IntentStarter.showSocialRegDialog(getActivity(), SocialNetworkType.OK);
            }
        });
        textureView = (TextureView) view.findViewById(R.id.textureView);
        mVideoUriList = new ArrayList<>();
        // The list holds a single raw resource, and its size is read here, before initVideo needs
        // it to compute the view width.
        mVideoUriList.add(ViewHelper.resUri(R.raw.auth_preview));
        calculateVideoSize(mVideoUriList.get(0));
        initVideo();
    }

    private void calculateVideoSize(Uri uri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(getContext(), uri);
            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // Metadata arrives as strings; parsing goes through float and truncates to int, and a
            // missing value makes parseFloat throw, which is logged and leaves the fields
            // unchanged.
            mVideoHeight = (int) Float.parseFloat(height);
            mVideoWidth = (int) Float.parseFloat(width);
            Tracer.print(width + "x" + height);
        } catch (Exception e) {
            Tracer.e(e);
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void initVideo() {
        Tracer.print();
        videoFileNumber = -1;
        // Keeps the video's aspect ratio at full display height, e.g. display 1080x1920 and video
        // 1920x1080 give 1920*1920/1080 = 3413 in integer math; a zero video height throws
        // ArithmeticException and the display width is kept.
        ViewHelper.setHeight(textureView, ViewHelper.getDisplayHeight());
        int width = ViewHelper.getDisplayWidth();
        try {
            width = ViewHelper.getDisplayHeight() * mVideoWidth / mVideoHeight;
        } catch (Exception ignored) {
            // unknown video size: keep the display width
        }
        ViewHelper.setWidth(textureView, width);
        Tracer.print(width + "x" + ViewHelper.getDisplayHeight());
        Matrix matrix = new Matrix();
        // Scales horizontally by computed width over display width and shifts left by half the
        // excess, e.g. 3413/1080 ≈ 3.16 and -(3413-1080)/2 = -1166 (integer division before the
        // float conversion).
        matrix.setScale(((float) width) / ViewHelper.getDisplayWidth(), 1);
        matrix.postTranslate(-(width - ViewHelper.getDisplayWidth()) / 2, 0);
        textureView.setTransform(matrix);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
                Tracer.print();
                try {
                    // Any earlier player is released before a new one is made, because this
                    // callback can run again for a new surface.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    mMediaPlayer = new MediaPlayer();
                    // Must follow the new MediaPlayer creation, since it calls setDataSource on
                    // mMediaPlayer, and must precede prepareAsync, which needs a data source.
                    setNextVideoFileForPlayback();
                    mMediaPlayer.setSurface(new Surface(surfaceTexture));
                    // Looping repeats the single file, so the next-file logic only runs again when
                    // the surface is recreated.
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            Tracer.print();
                            mediaPlayer.start();
                        }
                    });
                } catch (Exception e) {
                    Tracer.e(e);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets the TextureView release the SurfaceTexture itself after this
                // callback.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        Tracer.print();
    }

    @NonNull
    private Matrix getCenterCropMatrix(float dwidth, float dheight, float vwidth, float vheight) {
        float scale;
        float dx = 0, dy = 0;

        if (dwidth * vheight > vwidth * dheight) {
            scale = vheight / dheight;
            dx = (vwidth - dwidth * scale) * 0.5f;
        } else {
            scale = vwidth / dwidth;
            dy = (vheight - dheight * scale) * 0.5f;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale / 4, scale / 4);
        matrix.postTranslate(Math.round(dx), Math.round(dy));

        Tracer.print("scale = " + scale);
        Tracer.print("tx = " + Math.round(dx) + " ty = " + Math.round(dy));
        return matrix;
    }

    /**
     * Advances the index cyclically; with one URI, -1 becomes 0 and any later 0 becomes 1, which
     * wraps back to 0. An empty list sets no data source.
     */
    private void setNextVideoFileForPlayback() {
        Tracer.print();
        if (mVideoUriList.size() != 0) {
            videoFileNumber++;
            if (videoFileNumber == mVideoUriList.size()) {
                videoFileNumber = 0;
            }
            Uri uri = mVideoUriList.get(videoFileNumber);
            Tracer.print("play " + videoFileNumber + " " + uri);
            calculateVideoSize(uri);
            try {
                // A failure here is only logged, so the player is left with no data source.
                mMediaPlayer.setDataSource(getContext(), uri);
            } catch (Exception e) {
                Tracer.print();
                Tracer.e(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If stop throws, the finally block still releases the player and clears the field.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            Tracer.e(e);
        } finally {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }
}
