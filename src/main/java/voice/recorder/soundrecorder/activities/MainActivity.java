/*
 * Sets up the main screen as a two-page ViewPager2. Page 0 is RecorderFragment and page 1 is
 * FileViewerFragment, in the order they are added to FragmentListAdapter. Selecting page 1
 * refreshes the list, and every change of the toolbar search text filters it by name. The settings
 * menu item opens SettingsActivity.
 */
package voice.recorder.soundrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager2.widget.ViewPager2;

import app.recorder.viewer.FileViewerFragment;
import app.recorder.viewer.RecorderFragment;
import common.IdRes;
import common.LayoutRes;
import common.MenuRes;
import fragment.pager.FragmentListAdapter;

/** The start: the record page and the saved-recordings page in a pager. */
public class MainActivity extends AppCompatActivity {

    private FragmentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main);
        adapter = new FragmentListAdapter(this);
        adapter.addFragment(new RecorderFragment(this));
        adapter.addFragment(new FileViewerFragment(this));
        ViewPager2 viewPager = findViewById(IdRes.view_pager);
        // Keeps one page on each side alive, so with two pages both fragments stay created
        // whichever is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Index 1 is the file viewer only because it was added second; reordering the
                // addFragment calls breaks this and fileViewer().
                if (position == 1) {
                    fileViewer().refreshList(true);
                }
            }
        });
    }

    private FileViewerFragment fileViewer() {
        // The cast relies on the add order in onCreate.
        return (FileViewerFragment) adapter.getFragment(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(IdRes.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happened on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke, including with empty text when the query is cleared.
                fileViewer().filterByName(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the superclass.
        if (item.getItemId() == IdRes.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
