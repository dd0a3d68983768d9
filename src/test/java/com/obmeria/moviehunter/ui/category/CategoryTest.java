/*
 * Checks the paged genre and cast grids of the category tab, and a single tag's two pages, against
 * a stub whose data is enlarged so the lists run past one page. Class setup copies the stub's data
 * files, appends extra genres, casts and videos to the tag and video arrays, and restarts the stub
 * on that copy. The helpers wait for a fragment's view, read the names its grid holds, scroll to
 * the end to ask for the next page, and filter the stub's request log by path.
 */
package com.obmeria.moviehunter.ui.category;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.common.view.adapter.HeaderFooterAdapter;
import com.obmeria.moviehunter.model.tag.TagItem;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;
import com.obmeria.moviehunter.ui.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stub's extra data applies to every test here, since it is set up once for the class.
 */
public class CategoryTest extends AppTestBase {
    /**
     * Restarts the stub on a copy of stubs/data with genres 106-112, casts 305-311 and videos x1-x8
     * of genre 101 added, so that these lists run over one page.
     */
    @BeforeClass
    public static void moreSeed() {
        try {
            // Three files are copied unchanged; tags.json and videos.json are rewritten with extra
            // entries.
            Path from = Paths.get("stubs/data"), to = Files.createTempDirectory("stubdata");
            for (String f : new String[]{"comments.json", "config.json", "users.json"}) Files.copy(from.resolve(f), to.resolve(f));
            StringBuilder tags = new StringBuilder(), videos = new StringBuilder();
            for (int i = 1; i <= 8; i++) {
                // For i from 1 to 7, adds genre 105+i and cast 304+i: i = 1 gives genre 106 "Genre
                // 106" and cast 305 "Cast 305". %1$d reuses the first argument, and the next plain
                // %d takes the third. Each entry begins with a comma, so it joins an existing
                // array.
                if (i < 8) tags.append(String.format(",{\"tag_id\":%d,\"kind\":\"genre\",\"tag_name\":\"Genre %d\",\"artworks\":\"genre/%1$d.png\"}"
                        + ",{\"tag_id\":%d,\"kind\":\"cast\",\"tag_name\":\"Cast %3$d\",\"artworks\":\"cast/%3$d.png\"}", 105 + i, 105 + i, 304 + i));
                // Adds videos x1 to x8, all tagged 101, with a time that grows by one with i.
                videos.append(String.format(",{\"video_id\":\"x%d\",\"title\":\"Extra %1$d\",\"thumb\":\"thumb/x%1$d.png\",\"src\":1,"
                        + "\"video_url\":\"http://www.youtube.com/watch?v=x%1$d\",\"resource_url\":\"http://www.youtube.com/watch?v=x%1$d\","
                        + "\"youtube_id\":\"x%1$d\",\"time\":%d,\"watch_count\":1,\"share_count\":0,\"subscribe_count\":0,"
                        + "\"vote_count\":0,\"under_shelf\":\"0\",\"tags\":[101]}", i, 1470000000 + i));
            }
            append(from, to, "tags.json", tags);
            append(from, to, "videos.json", videos);
            System.setProperty("stub.data", to.toString());
            // JUnit runs the base's class setup first, so the stub running here is the one on the
            // default data; it is replaced by one started on the copy.
            stub.stop();
            stub = StubServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void append(Path from, Path to, String name, CharSequence more) throws IOException {
        // Removes the last character of the trimmed file, which must be the array's closing
        // bracket, then appends the entries and a new bracket: "[a]" with ",b" becomes "[a,b]".
        String s = new String(Files.readAllBytes(from.resolve(name)), StandardCharsets.UTF_8).trim();
        Files.write(to.resolve(name), (s.substring(0, s.length() - 1) + more + "]").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void dropSeed() {
        // Later test classes start their stubs on the default data again; the stub started here is
        // stopped by the base's class teardown.
        System.clearProperty("stub.data");
    }

    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        // Waits until some fragment of the type has a view, then returns the first fragment of
        // that type.
        await(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The names the grid of this category page holds once its requests have settled. */
    static List<String> names(Fragment page, int count) {
        RecyclerView grid = page.getView().findViewById(R.id.category_list);
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) grid.getAdapter();
        // At least count items are waited for and all of them are returned, so an exact list
        // comparison also proves nothing more arrived.
        await(() -> adapter.getDataCount() >= count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) names.add(((TagItem) adapter.getItem(i)).tagName);
        return names;
    }

    /** Scrolls the grid to its end, where the next page is asked for. */
    static void scrollToEnd(Fragment page) {
        RecyclerView grid = page.getView().findViewById(R.id.category_list);
        // Scrolling to the last adapter item, footer included, puts the grid at its end.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        ((CategoryListFragment) page).ensureLazyInit();
    }

    private List<String> requested(String path) {
        List<String> out = new ArrayList<>();
        // A request appears as method, host and path separated by spaces, so a leading space
        // anchors the path; contains still matches when a query follows it.
        for (String r : stub.requests()) if (r.contains(" " + path)) out.add(r);
        return out;
    }

    @Test
    public void genreAndCastPagesListTheStubsAndPageOn() {
        AppPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setTagSubscribeDone(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 2 is the one that shows the genre page, as the next line waits for.
        main.onSelected(2, null);
        GenreFragment genres = shown(main, GenreFragment.class);
        // Five stub genres plus seven added make twelve; the first page holds ten of them.
        assertEquals(Arrays.asList("Action", "Comedy", "Drama", "Sci-Fi", "Animation", "Genre 106", "Genre 107",
                "Genre 108", "Genre 109", "Genre 110"), names(genres, 10));
        scrollToEnd(genres);
        // The second page brings the remaining two, Genre 111 and Genre 112.
        assertEquals(Arrays.asList("Genre 111", "Genre 112"), names(genres, 12).subList(10, 12));
        scrollToEnd(genres);
        // Scrolling to the end again after the short last page sends no third request.
        assertEquals(2, requested("/Video/Genre").size());

        ((ViewPager) main.findViewById(R.id.category_view_pager)).setCurrentItem(1, false);
        CastFragment casts = shown(main, CastFragment.class);
        // Four casts are listed before the seven added ones; with a first page of ten, the last
        // two are Cast 310 and Cast 311 once the second page adds one more.
        assertEquals("Lena Varga", names(casts, 10).get(0));
        scrollToEnd(casts);
        assertEquals(Arrays.asList("Cast 310", "Cast 311"), names(casts, 11).subList(9, 11));

        RecyclerView grid = casts.getView().findViewById(R.id.category_list);
        grid.scrollToPosition(0);
        await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent label = shadowOf(main).getNextStartedActivity();
        assertEquals(LabelDetailActivity.class.getName(), label.getComponent().getClassName());
        // The first cast's id, 301, is passed to the label screen as a string.
        assertEquals("301", label.getStringExtra("label_id"));
    }

    @Test
    public void oneTagsTwoPagesLoadWithItsTagId() {
        GenreActivity genre = Robolectric.buildActivity(GenreActivity.class,
                new Intent().putExtra("tag_id", "101")).setup().get();
        // The cast page of tag 101 lists exactly these three names.
        assertEquals(Arrays.asList("Lena Varga", "Omar Haddad", "Priya Nair"), names(shown(genre, CastListFragment.class), 3));
        ((ViewPager) genre.findViewById(R.id.genre_view_pager)).setCurrentItem(1, false);
        assertEquals(Arrays.asList("Night Harbor", "The Long Orbit"), names(shown(genre, TagFragment.class), 2));
        // Each page of the tag asks for its list once; switching to the second page does not
        // reload the first.
        assertTrue(requested("/Video/TagCast").size() == 1 && requested("/Video/TagVideo").size() == 1);
    }
}
