/*
 * Opens PhotoTimeMachine and checks that its two option tiles act as a pair: the selected tile
 * uses the ico_blxz background and the other huise10, and tapping either moves the selection to it
 * and back.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.quaratra.hbdigital.ui.activity.PhotoTimeMachine;
import org.junit.Test;

/** The photo time machine's two option tiles. */
public class PhotoTimeMachineTest extends AppTest {
    private static int background(View tile) {
        // The tile's background is identified by the resource id it was loaded from.
        return shadowOf(tile.getBackground()).getCreatedFromResId();
    }

    @Test
    public void theTwoOptionTilesToggle() {
        PhotoTimeMachine screen = open(PhotoTimeMachine.class);
        View younger = screen.findViewById(R.id.text_blq), older = screen.findViewById(R.id.text_bl);
        assertEquals(R.mipmap.ico_blxz, background(younger));
        assertEquals(R.drawable.huise10, background(older));
        older.performClick();
        assertEquals(R.drawable.huise10, background(younger));
        assertEquals(R.mipmap.ico_blxz, background(older));
        younger.performClick();
        assertEquals(R.mipmap.ico_blxz, background(younger));
        assertEquals(R.drawable.huise10, background(older));
    }
}
