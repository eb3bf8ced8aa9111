/*
 * Checks that the app's resources load under Robolectric with the ids that app.sdk.ResIds keeps:
 * its layoutId is R.layout.notify_beyond and inflates.
 */
package com.fenvidor.puzzle.game.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.sdk.ResIds;

public class ResourcesTest extends AppTest {

    @Test
    public void theAppsResourcesAreLoadedWithTheIdsTheCodeKeeps() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.layout.notify_beyond, ResIds.layoutId);
        View view = LayoutInflater.from(context).inflate(ResIds.layoutId, null);
        assertNotNull(view.findViewById(R.id.text_notify_percent));
        // Format arguments fill the string, and the array resolves with one entry.
        assertEquals("Level 40 is waiting for you", context.getString(R.string.text_notify_level_num, 40));
        assertEquals(1, context.getResources().getStringArray(R.array.notification_stuck_word_four).length);
    }
}
