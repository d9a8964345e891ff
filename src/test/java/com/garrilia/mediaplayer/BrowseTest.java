/*
 * Walks from the home cards into the bucket grid and the track viewer, and back out again.
 * Fragments are looked up by the tags that viewer() searches in the home fragment's child manager,
 * and each test calls start() before touching home. The assertions check titles, item counts, the
 * tracks-and-duration line, and the snackbar for an empty bucket.
 */
package com.garrilia.mediaplayer;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import app.model.tree.Library;
import mediastore.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends AppTestBase {
    @Test
    public void aCardOpensItsGridAnItemItsTracksAndBackReturns() {
        start();
        home.mCAlbums.performClick();
        FragmentBucketViewer albums = viewer("FragmentBucketViewer");
        assertEquals(4, albums.mRecyclerView.getAdapter().getItemCount());
        assertEquals("Albums", albums.mToolbar.getTitle().toString());

        // clickRow first lays the list out at 480 by 2000, so row 0 has a view holder to click.
        clickRow(albums.mRecyclerView, 0);
        FragmentTrackViewer tracks = viewer("FragmentTrackViewer");
        assertEquals("Northern Lights", tracks.mToolbar.getTitle().toString());
        // 184 s + 201 s + 243 s = 628 s, about 10 minutes
        assertEquals("3 Tracks\n10 minutes of playback", tracks.mExtraInfoView.getText().toString());

        // Each back press pops one viewer, first the track list and then the grid, and the settle
        // lets that transaction run.
        activity.onBackPressed();
        Host.settle(500);
        assertNull(viewer("FragmentTrackViewer"));
        activity.onBackPressed();
        Host.settle(500);
        assertNull(viewer("FragmentBucketViewer"));
    }

    @Test
    public void aTapOpensTheItemTheGridShowsWhileALibraryChangeIsOnItsWay() {
        start();
        home.mCAlbums.performClick();
        FragmentBucketViewer albums = viewer("FragmentBucketViewer");
        // A refresh drops Northern Lights; the grid shows all four until the change reaches it.
        store.db.delete("albums", "_id = 1", null);
        // The refresh runs here on the test thread, so the library has already dropped the album
        // before the tap; row 3 must still open the fourth album the grid shows.
        home.mediaLibrary.run();
        clickRow(albums.mRecyclerView, 3);
        assertEquals("Slow Fire", ((FragmentTrackViewer) viewer("FragmentTrackViewer")).mToolbar.getTitle().toString());
    }

    @Test
    public void anEmptyPlaylistGivesItsMessage() {
        start();
        home.mediaLibrary.createPlaylist("Empty");
        Host.settle(1500);
        Library empty = home.mediaLibrary.findPlaylistByName("Empty");
        // An empty bucket shows the msg_empty_bucket snackbar and opens no viewer.
        home.openCollection(empty);
        Host.settle(200);
        assertEquals(app.getString(R.string.msg_empty_bucket), message());
        assertNull(viewer("FragmentTrackViewer"));
    }

    @Test
    public void trackViewerDurationRoundsToTheLargestUnit() {
        start();
        // The first track lasts 184 s (3:04), so the line ends in 3 minutes.
        home.openTrackViewer(home.allTracks.subList(0, 1), "One", 1000L, 0);
        assertTrue(((FragmentTrackViewer) viewer("FragmentTrackViewer")).mExtraInfoView.getText().toString().endsWith("3 minutes of playback"));
        home.openTrackViewer(home.allTracks, "All", 1000L, 0);
        // 10 songs, 2242 s: 37 minutes
        assertEquals("10 Tracks\n37 minutes of playback", ((FragmentTrackViewer) viewer("FragmentTrackViewer")).mExtraInfoView.getText().toString());
    }
}
