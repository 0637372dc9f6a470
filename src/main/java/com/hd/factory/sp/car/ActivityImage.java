/*
 * Shows one wallpaper full size and lets the user mark it as a favourite. The file name and grid
 * position arrive as intent extras. The big image loads from the main server and the download is
 * reported. The toggle writes the local database, reports a new favourite remotely, and hands the
 * position and the new flag back to the opening screen as its result.
 */
package com.hd.factory.sp.car;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class ActivityImage extends ActivityBase {
    PhotoDraweeView mPhotoView;
    ToggleButton mFavoriteToggle;
    String mFilename;
    int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        mFilename = getIntent().getStringExtra("filename");
        // -1 when the opener passed no position; the value is still echoed back in the result.
        mPosition = getIntent().getIntExtra("position", -1);

        mPhotoView = (PhotoDraweeView) findViewById(R.id.photo_view);
        connectImageBig(this, mPhotoView, mFilename + ".jpg", MyDatas.mainServerID);
        //showing the big image is the wallpaper's download
        setRemoteDownloadsTask(mFilename);

        mFavoriteToggle = (ToggleButton) findViewById(R.id.toggle_favorite);
        // Only "1" counts as a favourite, and anything else leaves the toggle off; set before the
        // listener is attached, so this first state writes nothing.
        mFavoriteToggle.setChecked("1".equals(new MyDatabase(this).getIsFavoriteByFilename(mFilename)));
        mFavoriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An empty string, not "0", marks a wallpaper that is not a favourite.
                String favorite = isChecked ? "1" : "";
                new MyDatabase(ActivityImage.this).setFavoriteByFileName(mFilename, favorite);
                // Only marking is reported to the server; unmarking stays local.
                if (isChecked) {
                    setRemoteFavoriteTask(mFilename);
                }
                Intent data = new Intent();
                data.putExtra("position", mPosition);
                data.putExtra("favorite", favorite);
                // Each change overwrites the result, so the opener sees only the last state.
                setResult(RESULT_CODE_SET_FAVORITE, data);
            }
        });
    }
}
