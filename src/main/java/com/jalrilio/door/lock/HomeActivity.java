/*
 * Fills in `PHomeActivity`'s intent hooks with this package's wallpaper, grid and secure
 * activities. It also keeps the no-wallpaper toggle in step after a wallpaper is chosen.
 */
package com.jalrilio.door.lock;

import android.content.Intent;
import android.widget.CompoundButton;

public class HomeActivity extends PHomeActivity {

    @Override
    protected Intent getWallpaperIntent() {
        return new Intent(this, WallpaperActivity.class);
    }

    @Override
    protected Intent getGridIntent() {
        return new Intent(this, GridActivity.class);
    }

    @Override
    protected Intent getSecureIntent() {
        return new Intent(this, SecureActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first, then this override adds the toggle update.
        super.onActivityResult(requestCode, resultCode, data);
        // The wallpaper chooser (333) turns "No Wallpaper" (137) off
        if (requestCode == 333 && resultCode == RESULT_OK) {
            // The view may be absent from the current layout, hence the null check. The cast
            // assumes view 137 is a `CompoundButton` when present.
            CompoundButton noWallpaper = (CompoundButton) findViewById(137);
            if (noWallpaper != null)
                noWallpaper.setChecked(false);
        }
    }
}
