/*
 * Shows one month of cycle data as a grid of day cells and lets the user page between months, pick
 * a day, and edit notes and period records for it. Paging (buttons, a horizontal fling or the date
 * dialog) only moves selectedTime and calls refreshMonth, which picks selectedDay and rebuilds the
 * grid. buildCalendar loads the month's Cell objects from DbUtils, creates a new PeriodCalculator
 * and redraws every row. Period edits change the period list held by CycleUtils.getSetting, save
 * that whole setting and then rebuild; note edits go through NoteActivity or DbUtils and also end
 * in a rebuild. The ad area is shown or hidden by the selected day's note and the screen height,
 * and is also refreshed from the activity's lifecycle and from an EventBus event.
 */
package mobi.evmeria.getbaby;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlenix.utils.AppUtils;
import com.zenlenix.utils.DatePickerUtils;
import com.zenlenix.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.model.IntHolder;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.helper.ReminderScheduler;
import mobi.evmeria.getbaby.helper.WeekdayCalculator;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.obj.Cell;
import mobi.evmeria.getbaby.setting.NoteActivity;
import mobi.evmeria.getbaby.view.CalendarCellView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalendarActivity extends ParentActivity implements View.OnClickListener, View.OnTouchListener {

    private LinearLayout adLayout;
    private TextView titleView;
    private LinearLayout calendarLayout;
    private FloatingActionButton addNoteButton;
    private ImageView noteActionIcon;
    private LinearLayout noteLayout;
    private TextView noteText;
    private RelativeLayout legendLayout;
    private PeriodCalculator calculator;
    /**
     * Day of month of the selected cell, 1 based. Each in-month cell's view id is its day number,
     * so this value also serves as the view id passed to findViewById to reach the selected cell.
     */
    private int selectedDay;
    /**
     * Time in millis of the selected day. After paging or the date dialog it points at the 1st of
     * the shown month, and buildCalendar always draws the month that contains it.
     */
    private long selectedTime;
    /**
     * currentYear, currentMonth and todayDay hold today's date as read in onCreate and are never
     * updated later; they mark the today cell and choose the default selection.
     */
    private int currentYear;
    private int currentMonth;
    private int todayDay;
    private Cell selectedCell;
    private GestureDetector gestureDetector;
    /**
     * Request code that ties openNote to onActivityResult; it is a constant expression, so it can
     * be used as a switch case label.
     */
    private final int editRequestCode = 1;
    /**
     * Time in millis of the last accepted Set press in the date dialog; presses within 2000 ms of
     * it are ignored.
     */
    private long lastDateSetTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        Analytics.trackScreen(this, "日历页面");

        // Registered here and unregistered in onDestroy, so onEventUpdateAd can get events for the
        // whole life of the activity.
        EventBus.getDefault().register(this);

        adLayout = (LinearLayout) this.findViewById(R.id.ad_layout);
        RelativeLayout backLayout = (RelativeLayout) this.findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        RelativeLayout previousLayout = (RelativeLayout) this.findViewById(R.id.previous_layout);
        previousLayout.setOnClickListener(this);
        RelativeLayout nextLayout = (RelativeLayout) this.findViewById(R.id.next_layout);
        nextLayout.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.toolbar_title);
        titleView.setOnClickListener(this);
        calendarLayout = (LinearLayout) this.findViewById(R.id.calendar_layout);
        // Making the grid clickable lets it consume the down event when onTouch returns false. The
        // move and up events then keep arriving, so the gesture detector can see a whole fling.
        calendarLayout.setClickable(true);
        calendarLayout.setFocusable(true);
        calendarLayout.setOnTouchListener(this);
        legendLayout = (RelativeLayout) this.findViewById(R.id.legend_layout);
        legendLayout.setOnClickListener(this);
        noteLayout = (LinearLayout) this.findViewById(R.id.note_layout);
        noteLayout.setOnClickListener(this);
        noteActionIcon = (ImageView) this.findViewById(R.id.note_action);
        noteText = (TextView) this.findViewById(R.id.note);
        addNoteButton = (FloatingActionButton) this.findViewById(R.id.add_note);
        addNoteButton.setOnClickListener(this);

        // Selection starts on today, and selectedDay, currentYear, currentMonth and todayDay are
        // all read from the same Calendar instance. They must be set before buildCalendar, which
        // uses them to mark the selected and today cells.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        selectedDay = cal.get(Calendar.DATE);
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH);
        todayDay = cal.get(Calendar.DATE);
        selectedTime = System.currentTimeMillis();
        titleView.setText(DateFormatUtils.getInstance().formatYearMonth(this, locale, selectedTime, CycleUtils.getSetting(this).getDateFormat()));

        buildCalendar(selectedTime);
        initGestureDetector();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad manager is resumed and a native ad is requested each time the activity comes to
        // the front; onPause pauses it again.
        AdManager.getInstance(this).resume();
        AdManager.getInstance(this).loadNativeAd();
        refreshAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance(this).pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; EventBus holds a reference to each registered
        // subscriber until it is unregistered.
        EventBus.getDefault().unregister(this);
    }

    private void refreshAd() {
        // The null check guards against a call before onCreate has looked the layout up.
        if (adLayout != null) {
            AdManager.getInstance(this).showIn(adLayout);
        }
    }

    /**
     * Only onFling acts; the other callbacks return false or do nothing, so taps and long presses
     * go on to the views' own click and long-click listeners.
     */
    public void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Horizontal travel of at least 100 pixels counts as a swipe, and velocity is not
                // checked. Example: a start x of 400 and an end x of 250 give 150, a swipe to the
                // left, which shows the next month; a start of 250 and an end of 400 show the
                // previous month.
                if (e1.getX() - e2.getX() >= 100) {
                    nextMonth();
                    return true;
                }
                if (e2.getX() - e1.getX() >= 100) {
                    previousMonth();
                    return true;
                }

                return false;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                CalendarActivity.this.finish();
                break;
            case R.id.previous_layout:
                Analytics.trackEvent(CalendarActivity.this, "日历页面", "点击上一个月", "");
                previousMonth();
                break;
            case R.id.next_layout:
                Analytics.trackEvent(CalendarActivity.this, "日历页面", "点击下一个月", "");
                nextMonth();
                break;
            case R.id.toolbar_title:
                Analytics.trackEvent(CalendarActivity.this, "日历页面", "点击日期", "");
                // The picker opens on the selected date, and year and month keep that date for
                // comparison when Set is pressed.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(selectedTime);
                final int year = cal.get(Calendar.YEAR);
                final int month = cal.get(Calendar.MONTH);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.set_time);

                final View dialogLayout = LayoutInflater.from(this).inflate(R.layout.date_picker, null);
                final DatePicker datePicker = (DatePicker) dialogLayout.findViewById(R.id.date_pick);
                datePicker.init(year, month, cal.get(Calendar.DAY_OF_MONTH), null);
                DatePickerUtils.setDivider(this, datePicker, getResources().getDrawable(R.color.actionbar_backg_color));
                dialog.setView(dialogLayout);
                dialog.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Debounce: a second Set press within 2000 ms of an accepted one does
                        // nothing.
                        if (System.currentTimeMillis() - lastDateSetTime > 2000) {
                            lastDateSetTime = System.currentTimeMillis();
                            // Only a change of year or month reloads the grid; choosing another
                            // day in the same month is ignored. The new selection is the 1st of
                            // the chosen month, at the current time of day.
                            if (year != datePicker.getYear() || month != datePicker.getMonth()) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(datePicker.getYear(), datePicker.getMonth(), 1);
                                selectedTime = cal.getTimeInMillis();
                                refreshMonth();
                            }
                        }
                    }
                });
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;
            case R.id.legend_layout:
                Intent intent = new Intent(this, LegendActivity.class);
                startActivity(intent);
                break;
            case R.id.note_layout:
                // The popup is anchored to the note icon and acts on selectedCell, which
                // showCellNote set the last time the selection changed.
                PopupMenu noteMenu = new PopupMenu(this, noteActionIcon);
                noteMenu.getMenuInflater().inflate(R.menu.menu_note, noteMenu.getMenu());
                noteMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_edit:
                                openNote(selectedCell);
                                break;
                            case R.id.menu_delete:
                                confirmDeleteNote(selectedCell);
                                break;
                        }
                        return true;
                    }
                });
                noteMenu.show();
                break;
            case R.id.add_note:
                Analytics.trackEvent(CalendarActivity.this, "日历页面", "添加记录", "");
                // A selected day later than now shows a toast instead of opening the editor;
                // showCellNote hides this button for the same case.
                if (selectedTime > System.currentTimeMillis()) {
                    Toast.makeText(this, R.string.future_date_tip, Toast.LENGTH_LONG).show();
                } else {
                    openNote(selectedCell);
                }
                break;
        }

    }

    /**
     * Rebuilds the grid for the month that contains time. It also recreates the calculator, so
     * later menu checks use the instance from the latest rebuild.
     */
    private void buildCalendar(long time) {
        calculator = new PeriodCalculator(this);
        Calendar cal = Calendar.getInstance();
        // WeekdayCalculator takes a 1-based month, which is why Calendar.MONTH (0-based) gets 1
        // added.
        cal.setTimeInMillis(time);

        //Build calendar
        int dayOfWeek = WeekdayCalculator.getWeekday(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        int totalDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int cellCount;
        // cellCount is the blank lead cells plus the days in the month. Example: dayOfWeek 3,
        // first day 1 and 31 days give 2 + 31 = 33. With dayOfWeek 0 and first day 1 the offset
        // wraps to 7 - 1 + 0 = 6, giving 37.
        if (dayOfWeek < CycleUtils.getSetting(CalendarActivity.this).getFirstDayOfWeek()) {
            cellCount = (7 - CycleUtils.getSetting(CalendarActivity.this).getFirstDayOfWeek() + dayOfWeek + totalDays);
        } else {
            cellCount = (dayOfWeek - CycleUtils.getSetting(CalendarActivity.this).getFirstDayOfWeek() + totalDays);
        }
        int totalRows;
        // Ceiling division of cells by seven. Example: 33 cells give 33 / 7 = 4 with remainder 5,
        // so 5 rows; 35 cells give exactly 5 rows.
        if (cellCount % 7 == 0) {
            totalRows = cellCount / 7;
        } else {
            totalRows = (cellCount / 7) + 1;
        }

        ArrayList<Cell> days = new ArrayList<>();
        // getMonthCells is indexed as day - 1 below, so it must return one Cell per day of the
        // month, in day order, with at least totalDays entries.
        days.addAll(DbUtils.getInstance().getMonthCells(this, CycleUtils.getSetting(this), calculator, time));
        // Old rows are dropped first, so each rebuild draws the grid from scratch.
        calendarLayout.removeAllViews();
        boolean isLastRow = false;
        boolean isLastColumn;
        for (int currentRow = 0; currentRow < totalRows; currentRow++) {
            // isLastColumn is reset for each row, but isLastRow, once set on the final row, stays
            // true; these flags pass to setRight and setBottom on each cell.
            isLastColumn = false;
            if (currentRow == totalRows - 1) {
                isLastRow = true;
            }
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setLayoutParams(new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int currentColumn = 0; currentColumn < 7; currentColumn++) {
                if (currentColumn == 6) {
                    isLastColumn = true;
                }
                // cellIndex runs 0 to 7 * totalRows - 1, and the day is the cell index shifted
                // back by the same blank lead count that cellCount uses.
                int cellIndex = currentRow * 7 + currentColumn;
                int day;

                if (dayOfWeek < CycleUtils.getSetting(CalendarActivity.this).getFirstDayOfWeek()) {
                    // Example with dayOfWeek 0 and first day 1: cellIndex 6 gives 6 + 1 - 0 - 6 =
                    // 1, so the 1st sits in the seventh column after six blank cells.
                    day = cellIndex + 1 - dayOfWeek - (7 - CycleUtils.getSetting(CalendarActivity.this).getFirstDayOfWeek());
                } else {
                    // Example with dayOfWeek 3 and first day 1: cellIndex 0 gives 0 + 1 - 3 + 1 =
                    // -1, a blank cell, and cellIndex 2 gives day 1.
                    day = cellIndex + 1 - dayOfWeek + CycleUtils.getSetting(CalendarActivity.this).getFirstDayOfWeek();
                }
                Cell cellInfo = null;
                // Cells before the 1st or after the last day get a null Cell, no id, no tag and no
                // click listeners, so only the swipe touch handling reaches them.
                if (day > 0 && day <= totalDays) {
                    cellInfo = days.get(day - 1);
                }
                // Each cell also gets the swipe touch listener, so a fling that starts on a day
                // cell still pages the month.
                CalendarCellView cell = new CalendarCellView(this, cellInfo, AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this));
                cell.setOnTouchListener(this);
                cell.setRight(isLastColumn);
                cell.setBottom(isLastRow);
                if (day > 0 && day <= totalDays) {
                    cell.setId(day);
                    cell.setTag(cellInfo);
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Analytics.trackEvent(CalendarActivity.this, "日历页面", "短按单元格", "");
                            // A tap on the day already selected does nothing. Otherwise the old
                            // cell is found by its day id and cleared, and selectedTime is set
                            // before showCellNote, which reads it for the future-date check.
                            if (selectedDay != view.getId()) {
                                ((CalendarCellView) findViewById(selectedDay)).setSelect(false);
                                ((CalendarCellView) view).setSelect(true);
                                Cell cell = (Cell) view.getTag();
                                selectedDay = view.getId();
                                selectedTime = cell.getDate();
                                showCellNote(cell);
                            }
                        }
                    });
                    cell.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Unlike a tap, a long press runs even on the day already selected; it
                            // updates the selection the same way and then opens the options menu
                            // for that day.
                            Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格", "");
                            ((CalendarCellView) findViewById(selectedDay)).setSelect(false);
                            ((CalendarCellView) view).setSelect(true);
                            Cell cell = (Cell) view.getTag();
                            selectedDay = view.getId();
                            selectedTime = cell.getDate();
                            showCellNote(cell);
                            showCellOptions(cell);
                            return true;
                        }
                    });
                }
                rowLayout.addView(cell);
                // Restores the selection after a rebuild: the cell whose day equals selectedDay is
                // marked and its note panel refreshed.
                if (selectedDay == day) {
                    cell.setSelect(true);
                    showCellNote(cellInfo);
                }
                // The today mark is drawn only when the built month is the month of today's date
                // captured in onCreate.
                if (cal.get(Calendar.YEAR) == currentYear && cal.get(Calendar.MONTH) == currentMonth && day == todayDay) {
                    cell.setToday(true);
                }
            }
            calendarLayout.addView(rowLayout);
        }
    }

    private void showCellNote(Cell cell) {
        // selectedCell is the target of the note popup menu and the add button, so every change of
        // selection has to pass through here.
        selectedCell = cell;
        // A note that is blank after trimming counts as no note.
        boolean hasNote = !cell.getNote().getNote().trim().equals("");
        // With a note, the note panel takes the place of the legend, the add button and the ad.
        if (hasNote) {
            legendLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.VISIBLE);
            noteText.setText(cell.getNote().getNote());
            addNoteButton.setVisibility(View.GONE);
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        } else {
            legendLayout.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.GONE);
            //完全是当前时间的未来日期不显示添加按钮
            if (selectedTime > System.currentTimeMillis()) {
                // This reads selectedTime rather than the cell's date, so callers must update
                // selectedTime first.
                addNoteButton.setVisibility(View.GONE);
            } else {
                addNoteButton.setVisibility(View.VISIBLE);
            }
            // The ad appears only when AppUtils.getScreenHeight reports more than 800; otherwise
            // the ad layout is emptied and made INVISIBLE, which keeps its space in the layout,
            // while the note branch uses GONE.
            if (AppUtils.getScreenHeight(this) > 800) {
                adLayout.setVisibility(View.VISIBLE);
                refreshAd();
            } else {
                adLayout.removeAllViews();
                adLayout.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Showing today's month selects today. Any other month selects the day of selectedTime, which
     * is 1 after paging and after the date dialog.
     */
    private void refreshMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selectedTime);
        if (cal.get(Calendar.YEAR) == currentYear && cal.get(Calendar.MONTH) == currentMonth) {
            selectedDay = todayDay;
        } else {
            selectedDay = cal.get(Calendar.DATE);
        }
        buildCalendar(selectedTime);
        // The title is set from selectedTime after the rebuild, so it names the month that was
        // just drawn.
        titleView.setText(DateFormatUtils.getInstance().formatYearMonth(this, locale, selectedTime, CycleUtils.getSetting(CalendarActivity.this).getDateFormat()));

    }

    private void nextMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selectedTime);
        // The day is set to 1 before the month changes, so the target is always the 1st. Example:
        // 15 March becomes 1 April, and refreshMonth then selects day 1 unless April is today's
        // month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.add carries the year, so December moves to January of the next year.
        cal.add(Calendar.MONTH, 1);
        selectedTime = cal.getTimeInMillis();
        refreshMonth();
    }

    private void previousMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selectedTime);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Same as nextMonth but one month back; January moves to December of the year before.
        cal.add(Calendar.MONTH, -1);
        selectedTime = cal.getTimeInMillis();
        refreshMonth();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case editRequestCode:
                // The grid is rebuilt only when the note editor reports RESULT_OK; selectedDay and
                // selectedTime are kept, so the same day stays selected.
                if (resultCode == RESULT_OK) {
                    buildCalendar(selectedTime);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returns true only when the gesture detector takes the event, which in practice means a
        // fling; false lets the view go on to its own click and long-click handling.
        boolean ret = false;

        try {
            // When the detector has not been built yet or the event is null, the activity's own
            // onTouchEvent handles the event instead.
            synchronized (this) {
                if (gestureDetector == null || ev == null) {
                    ret = super.onTouchEvent(ev);
                } else {
                    ret = gestureDetector.onTouchEvent(ev);
                }
            }
        } catch (Exception e) {
            // Any exception from the detector is printed and the event falls back to the
            // activity's onTouchEvent instead of being passed on.
            e.printStackTrace();
            ret = super.onTouchEvent(ev);
        }

        return ret;
    }

    private void showCellOptions(final Cell cell) {
        //未来日期不显示菜单
        if (cell.getDate() > System.currentTimeMillis()) {
            // A date later than now gets a toast and no menu.
            Toast.makeText(CalendarActivity.this, R.string.future_date_tip, Toast.LENGTH_LONG).show();
            return;
        }

        // Menus fall into three groups, chosen in order: days the calculator accepts as a new
        // period start, cells with status 1, and all other days. In each group a note id of 0
        // means no saved note, so the delete-note item is left out. The case numbers in each
        // switch must match the order of its items array.
        if (calculator.isValidPeriodStart(cell.getDate(), false)) {
            // Items: add note (0), period start (1).
            if (cell.getNote().getId() == 0) {
                String[] items = new String[]{getString(R.string.add_note), getString(R.string.period_start)};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(DateFormatUtils.getInstance().formatDate(this, locale, selectedTime, CycleUtils.getSetting(CalendarActivity.this).getDateFormat()));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/添加记录", "");
                                openNote(cell);
                                break;
                            case 1:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/添加经期", "");
                                addPeriodStart(cell);
                                break;
                        }
                    }
                });
                builder.show();
            } else {
                // Items: add note (0), delete note (1), period start (2).
                String[] items = new String[]{getString(R.string.add_note), getString(R.string.delete_note), getString(R.string.period_start)};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(DateFormatUtils.getInstance().formatDate(this, locale, selectedTime, CycleUtils.getSetting(CalendarActivity.this).getDateFormat()));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/添加记录", "");
                                openNote(cell);
                                break;
                            case 1:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/删除经期", "");
                                confirmDeleteNote(cell);
                                break;
                            case 2:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/添加经期", "");
                                addPeriodStart(cell);
                                break;
                        }
                    }
                });
                builder.show();
            }
        } else if (cell.getStatus() == 1) {
            // Items: add note (0), delete period start (1), period end (2).
            if (cell.getNote().getId() == 0) {
                String[] items = new String[]{getString(R.string.add_note), getString(R.string.delete_period_start), getString(R.string.period_end)};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(DateFormatUtils.getInstance().formatDate(this, locale, selectedTime, CycleUtils.getSetting(CalendarActivity.this).getDateFormat()));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/添加记录", "");

                                openNote(cell);
                                break;
                            case 1:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/删除经期", "");

                                removePeriodStart(cell);
                                break;
                            case 2:
                                //标记经期结束
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/经期结束", "");
                                // A period end is only recorded when the calculator finds a period
                                // covering this date; if it finds none, the choice does nothing.
                                BloodRecord record = calculator.findPeriodAt(cell.getDate());
                                if (record != null) {
                                    addPeriodEnd(cell, record);
                                }
                                break;
                        }
                    }
                });
                builder.show();
            } else {
                // Items: add note (0), delete note (1), delete period start (2), period end (3).
                String[] items = new String[]{getString(R.string.add_note), getString(R.string.delete_note), getString(R.string.delete_period_start), getString(R.string.period_end)};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(DateFormatUtils.getInstance().formatDate(this, locale, selectedTime, CycleUtils.getSetting(CalendarActivity.this).getDateFormat()));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/添加记录", "");
                                openNote(cell);
                                break;
                            case 1:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/删除记录", "");
                                confirmDeleteNote(cell);
                                break;
                            case 2:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/删除经期", "");
                                removePeriodStart(cell);
                                break;
                            case 3:
                                //标记经期结束
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/经期结束", "");
                                // Same lookup as the no-note case: when no period covers the date,
                                // choosing period end does nothing.
                                BloodRecord record = calculator.findPeriodAt(cell.getDate());
                                if (record != null) {
                                    addPeriodEnd(cell, record);
                                }
                                break;
                        }
                    }
                });
                builder.show();
            }
        } else {
            if (cell.getNote().getId() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(DateFormatUtils.getInstance().formatDate(this, locale, selectedTime, CycleUtils.getSetting(CalendarActivity.this).getDateFormat()));
                // The record is looked up before the list is built, so the period-end item is
                // added only when one exists. Case 1 can then only be picked with a non-null
                // record.
                final BloodRecord record = calculator.findPeriodAt(cell.getDate());
                List<String> itemList = new ArrayList<>();
                itemList.add(getString(R.string.add_note));
                if (record != null) {
                    itemList.add(getString(R.string.period_end));
                }
                String[] items = new String[itemList.size()];
                for (int i = 0; i < itemList.size(); i++) {
                    items[i] = itemList.get(i);
                }
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/添加记录", "");

                                openNote(cell);
                                break;
                            case 1:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/经期结束", "");

                                addPeriodEnd(cell, record);
                                break;
                        }
                    }
                });
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(DateFormatUtils.getInstance().formatDate(this, locale, selectedTime, CycleUtils.getSetting(CalendarActivity.this).getDateFormat()));
                // With a note, period end moves to index 2, and it is listed, and so can be
                // picked, only when record is non-null.
                final BloodRecord record = calculator.findPeriodAt(cell.getDate());
                List<String> itemList = new ArrayList<>();
                itemList.add(getString(R.string.add_note));
                itemList.add(getString(R.string.delete_note));
                if (record != null) {
                    itemList.add(getString(R.string.period_end));
                }
                String[] items = new String[itemList.size()];
                for (int i = 0; i < itemList.size(); i++) {
                    items[i] = itemList.get(i);
                }
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/添加记录", "");

                                openNote(cell);
                                break;
                            case 1:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/删除记录", "");

                                confirmDeleteNote(cell);
                                break;
                            case 2:
                                Analytics.trackEvent(CalendarActivity.this, "日历页面", "长按单元格/经期结束", "");

                                addPeriodEnd(cell, record);
                                break;
                        }
                    }
                });
                builder.show();
            }
        }

    }

    /**
     * The new record has only a start date set; it is added to the setting's period list, and the
     * whole setting is then saved.
     */
    private void addPeriodStart(Cell cell) {
        BloodRecord item = new BloodRecord();
        item.setStartDate(cell.getDate());
        CycleUtils.getSetting(CalendarActivity.this).getPeriods().add(item);
        DbUtils.getInstance().updateUserSetting(this, CycleUtils.getSetting(this));
        // Rebuilding after saving redraws the grid and creates a new calculator, and reminders are
        // rescheduled only after the period list has changed.
        buildCalendar(selectedTime);

        ReminderScheduler.getInstance().scheduleAll(this);
    }

    private void removePeriodStart(Cell cell) {
        for (int j = 0; j < CycleUtils.getSetting(CalendarActivity.this).getPeriods().size(); j++) {
            BloodRecord record = CycleUtils.getSetting(CalendarActivity.this).getPeriods().get(j);
            // Start times are compared by exact millis, and only the first matching record is
            // removed; the break also stops the loop before the shifted indexes matter. If no
            // record matches, the setting is still saved and the grid rebuilt.
            if (cell.getDate() == record.getStartDate()) {
                CycleUtils.getSetting(CalendarActivity.this).getPeriods().remove(j);
                break;
            }
        }

        DbUtils.getInstance().updateUserSetting(this, CycleUtils.getSetting(this));
        buildCalendar(selectedTime);

        ReminderScheduler.getInstance().scheduleAll(this);

    }

    private void addPeriodEnd(Cell cell, BloodRecord record) {
        //新的结束日期
        long endTime = cell.getDate();
        //设定经期天数
        int len = CycleUtils.daysBetween(endTime, record.getStartDate()) + 1;
        // The length counts both ends. Example: if daysBetween gives 4 for a start on the 3rd and
        // an end on the 7th, len is 5. The change reaches storage only if record is an element of
        // the setting's period list, because only the setting is saved.
        record.setBloodDays(len);

        DbUtils.getInstance().updateUserSetting(this, CycleUtils.getSetting(this));
        buildCalendar(selectedTime);
    }

    private void openNote(Cell cell) {
        Intent intent = new Intent(CalendarActivity.this, NoteActivity.class);
        // The cell goes into the intent as an extra, so Cell must be Serializable or Parcelable
        // for this call to compile; the result comes back in onActivityResult under
        // editRequestCode.
        intent.putExtra("cell", cell);
        startActivityForResult(intent, editRequestCode);
    }

    private void confirmDeleteNote(final Cell cell) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.confirm_delete);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The note is deleted by its id; the grid is rebuilt only when DbUtils reports
                // success, while the dialog is dismissed either way.
                if (DbUtils.getInstance().deleteNoteById(CalendarActivity.this, cell.getNote().getId())) {
                    buildCalendar(selectedTime);
                }
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    // This method is called when the event is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder updateAd) {
        // The MAIN thread mode means this runs on the UI thread, so it can change views. Only a
        // value of 2 refreshes the ad; every other value is ignored.
        if (adLayout != null && updateAd.value == 2) {
            refreshAd();
        }
    }
}
