/*
 * Edits the note of one Cell, received as the serialized "cell" extra, and writes the result to
 * the database through DbUtils when the user leaves. The editor starts with the cell's current
 * note. The save action, the toolbar home button and the back key all call saveNote. saveNote
 * inserts, updates or deletes depending on whether the note already has an id and whether the text
 * is empty, then sets RESULT_OK and finishes. Ads follow the resume/pause cycle and EventBus
 * refresh events.
 */
package mobi.evmeria.getbaby.setting;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import mobi.evmeria.getbaby.ParentActivity;
import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.model.IntHolder;
import mobi.evmeria.getbaby.obj.Cell;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteActivity extends ParentActivity {

    /**
     * Id of the save item added in onCreateOptionsMenu; onOptionsItemSelected matches this id to
     * call saveNote.
     */
    private final int saveMenuId = 1;
    private EditText noteEditor;
    private Cell cell;
    private LinearLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note);
        Analytics.trackScreen(this,"添加笔记页面");

        EventBus.getDefault().register(this);

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.note);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);

        // onCreate needs this extra to hold a Cell whose note is non-null, because both are
        // dereferenced right away to fill the editor.
        cell = (Cell) getIntent().getSerializableExtra("cell");

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        noteEditor = (EditText) findViewById(R.id.note);
        noteEditor.setText(cell.getNote().getNote());
        noteEditor.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance(this).resume();
        AdManager.getInstance(this).loadNativeAd();
        updateAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance(this).pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    private void updateAd() {
        if (adLayout != null) AdManager.getInstance(this).showIn(adLayout);
    }

    private void saveNote() {
    	// The text is trimmed first, so whitespace-only input counts as empty.
    	String note = noteEditor.getText().toString().trim();
        if (note.equals("")) {
            // An emptied note that was already stored gets deleted
            if (cell.getNote().getId() != 0L) DbUtils.getInstance().deleteNoteById(this, cell.getNote().getId());
        } else {
            cell.getNote().setNote(note);
            // An id of 0 marks a note that was never stored: it is stamped with the cell's date
            // and inserted. Any other id updates the existing row.
            if (cell.getNote().getId() == 0L) {
                cell.getNote().setNoteTime(cell.getDate());
                DbUtils.getInstance().insertNote(this, cell.getNote());
            } else {
            	DbUtils.getInstance().updateNote(this, cell.getNote());
            }
        }
        // RESULT_OK is set on every path, including when nothing was written, so the caller always
        // receives a successful result.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save icon and the toolbar home button both save and then leave, so leaving through
        // the toolbar never discards edits.
        switch (item.getItemId()) {
            case saveMenuId:
            case android.R.id.home:
                saveNote();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuItem save = menu.add(Menu.NONE,saveMenuId, Menu.NONE, R.string.save);
        save.setIcon(R.drawable.ic_check_white_24dp);
        MenuItemCompat.setShowAsAction(save,MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also goes through saveNote rather than discarding the text.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveNote();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the ad on the main thread only for value 2, and only once adLayout exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder intHolder){
        if (adLayout != null) {
            if(intHolder.value == 2) updateAd();
        }
    }
}
