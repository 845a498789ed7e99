/*
 * Derives cycle facts from the stored period records: whether a new start date is acceptable,
 * which record covers a date, a status code for any day, the next projected start and the date 14
 * days before a projected start. It also supplies the cycle and period lengths that all of these
 * use. The records are read once at construction, and the code treats index 0 as the most recent
 * start, projecting forward from it. Each length is the stored setting or, when its mode is 0, an
 * average of up to three records, with 28 and 4 days as fallbacks. A calculator built before
 * records change keeps the old list, so callers create a new one to see edits.
 */
package mobi.evmeria.getbaby.adapter;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.obj.BloodRecord;

import static mobi.evmeria.getbaby.helper.CycleUtils.daysBetween;

public class PeriodCalculator {
    /**
     * Snapshot taken in the constructor and never reloaded.
     */
    private ArrayList<BloodRecord> records = null;
    private Context context;

    public PeriodCalculator(Context context) {
        this.context = context;
        records = CycleUtils.getSetting(context).getSortedPeriods();
    }

    /**
     * 是否可以添加经期？
     */
    public boolean isValidPeriodStart(long timestamp, boolean showTips) {

        //不允许添加未来日期
        if (timestamp > System.currentTimeMillis()) {
            // showTips only controls the toast; the boolean result is the same either way.
            if (showTips) {
                Toast.makeText(context, R.string.future_date_tip, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        //验证添加在前面还是后面还是在中间
        if (records.size() == 0) {
            // With no records, any start that is not in the future is accepted.
            return true;
        } else if (timestamp <= records.get(records.size() - 1).getStartDate()) {
            //添加在最后一个之后
            if (daysBetween(records.get(records.size() - 1).getStartDate(), timestamp) < 21) {
                // Starts fewer than 21 days from a neighbouring start are refused, so a gap of 20
                // days returns false and a gap of 21 returns true.
                if (showTips) {
                    Toast.makeText(context, R.string.period_short_tip, Toast.LENGTH_LONG).show();
                }
                return false;
            } else {
                return true;
            }
        } else if (timestamp < records.get(0).getStartDate()){
            //添加在中间
            int insertPos = 0;
            // Scans from index 0 for the first start not later than timestamp; the new date sits
            // between that record and the one at the previous index, and both gaps must be at
            // least 21 days.
            for (int i = 0; i < records.size(); i++) {
                if (timestamp >= records.get(i).getStartDate()) {
                    insertPos = i;
                    break;
                }
            }
            long prevDate, nextDate;
            nextDate = records.get(insertPos).getStartDate();
            prevDate = records.get(insertPos - 1).getStartDate();
            if (daysBetween(timestamp, nextDate) < 21 || daysBetween(prevDate, timestamp) < 21) {
                if (showTips) {
                    Toast.makeText(context, R.string.period_short_tip, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        } else {
            //添加在第一个的前面
            if (daysBetween(timestamp, records.get(0).getStartDate()) < 21) {
                if (showTips) {
                    Toast.makeText(context, R.string.period_short_tip, Toast.LENGTH_LONG).show();
                }
                return false;
            } else {
                return true;
            }
        }
        // Reached only from the between-records branch once both gaps pass.
        return true;
    }

    /**
     * 查找经期记录
     */
    public BloodRecord findPeriodAt(long timestamp) {
        // Returns the first record for which daysBetween(timestamp, start) is 0 to 6, a fixed
        // seven-day window that ignores the record's bloodDays, or null when none matches.
        for (int i = 0; i < records.size(); i++) {
            BloodRecord record = records.get(i);
            int num = daysBetween(timestamp, record.getStartDate()) + 1;
            if (num >= 1 && num <= 7) {
                return record;
            }
        }
        return null;
    }

    /**
     * 计算指定日期的状态码
     */
    public int getDayStatus(long timestamp) {
        // The length is read before the empty check; with no records every day gets status 0.
        int cycleLength = getCycleLength();
        if (records.size() == 0) {
            return 0;
        }
        // A day equal to any record's start gives 1; a positive difference below that record's
        // length gives 7, using bloodDays or the default length when bloodDays is 0, so a length
        // of 5 accepts differences 1 to 4.
        for (int i = 0; i < records.size(); i++) {
            int dayDiff = daysBetween(timestamp, records.get(i).getStartDate());
            //是否为经期第一天
            if (dayDiff == 0) {
                return 1;
            }
            //判断是否为记录中的经期
            if (dayDiff > 0) {
                int length = records.get(i).getBloodDays();
                if (length == 0) {
                    length = getPeriodLength();
                }
                if (dayDiff < length) {
                    return 7;
                }
            }
        }

        //比最近一条记录还晚
        if (timestamp > records.get(0).getStartDate()) {
            //最近一条记录的经期开始日期
            long firstRecordStartDate = records.get(0).getStartDate();
            // diff is the day offset inside the projected cycle counted from the newest start, so
            // a difference of 30 with a 28-day cycle gives 2.
            long diff = daysBetween(timestamp, firstRecordStartDate) % cycleLength;
            if (diff == 0) {
                return 2;
            }
            if (diff > 0 && diff < getPeriodLength()) {
                // Code 8 is only given from one full cycle past the newest start onward, so days
                // inside the newest recorded cycle fall through to the checks below.
                long predictPeriodCycle = cycleLength * CycleUtils.getDayMillis() + firstRecordStartDate;
                if (timestamp >= predictPeriodCycle) {
                    //预测下次经期
                    return 8;
                }
            }
        }

        //比最早一条记录还早
        if (timestamp < records.get(records.size() - 1).getStartDate()) {
            // Days before the oldest start return 0.
            return 0;
        }

        //在经期记录中的情况
        if (timestamp < records.get(0).getStartDate()) {
            //查找该日期之后最近的经期记录
            long afterNearestRecordDate = 0;
            BloodRecord nearestRecord = null;
            // Walks from index 0 until a record starts before timestamp, then takes the entry at
            // the previous index, the start that comes after timestamp.
            for (int i = 0; i < records.size(); i++) {
                nearestRecord = records.get(i);
                if (timestamp > nearestRecord.getStartDate()) {
                    nearestRecord = records.get(i - 1);
                    break;
                }
            }
            afterNearestRecordDate = nearestRecord.getStartDate();
            // prevOvulationDate is 14 days before that start; the 4 days before it return 5, the 3
            // days after it return 4, and timestamp must equal it to the millisecond to return 3.
            long prevOvulationDate = afterNearestRecordDate - CycleUtils.getDayMillis() * 14L;
            long safePeriodEndDate = prevOvulationDate - CycleUtils.getDayMillis() * 4L;
            long safePeriodStartDate = prevOvulationDate + CycleUtils.getDayMillis() * 3L;

            if (timestamp == prevOvulationDate) {
                return 3;
            } else if (timestamp >= safePeriodEndDate && timestamp < prevOvulationDate) {
                return 5;
            } else if (timestamp > prevOvulationDate && timestamp <= safePeriodStartDate) {
                return 4;
            } else {
                return 6;
            }
        } else {
            //比最近一条记录还晚
            long diff = daysBetween(timestamp, records.get(0).getStartDate()) % cycleLength;
            // The same windows measured as offsets in the cycle: with a 28-day cycle, offset 14
            // returns 3, 10 to 13 return 5, 15 to 17 return 4, and any other offset returns 6.
            if (diff == cycleLength - 14) {
                return 3;
            } else if (diff >= cycleLength - 14 - 4
                    && diff < cycleLength - 14) {
                return 5;
            } else if (diff > cycleLength - 14
                    && diff <= cycleLength - 14 + 3) {
                return 4;
            } else {
                return 6;
            }
        }
    }

    /**
     * 查询最近一个预测的经期开始日期
     */
    public long getNextPeriod() {
        // Stays 0 when there are no records.
        long result = 0;
        if (records.size() > 0) {
            result = records.get(0).getStartDate();
            // Steps forward from the latest start in whole cycles until the date is no longer
            // before today's start, so a date falling on today is kept.
            while (CycleUtils.getTodayStartMillis() > result) {
                result += getCycleLength() * CycleUtils.getDayMillis();
            }
        }
        return result;
    }

    /**
     * 查询最接近的一个排卵期
     */
    public long getNextOvulation() {
        long result = 0;
        if (records.size() > 0) {
            long firstPeriod = records.get(0).getStartDate();
            // The first candidate is the newest start plus one cycle minus 14 days, day 14 after
            // it for a 28-day cycle; each loop moves the base start one cycle forward until the
            // candidate is no longer before today's start.
            result = firstPeriod + getCycleLength() * CycleUtils.getDayMillis() - CycleUtils.getDayMillis() * 14L;
            while (CycleUtils.getTodayStartMillis() > result) {
                firstPeriod += getCycleLength() * CycleUtils.getDayMillis();
                result = firstPeriod + getCycleLength() * CycleUtils.getDayMillis() - CycleUtils.getDayMillis() * 14L;
            }
        }
        return result;
    }

    public int getCycleLength() {
        int ret = CycleUtils.getSetting(context).getCycleLength();
        // Mode 0 takes the recorded average; any other mode uses the stored value, and a stored 0
        // falls back to 28.
        if (CycleUtils.getSetting(context).getCycleLengthMode() == 0) {
            ret = getAverageCycleLength();
        }
        return ret == 0 ? 28 : ret;
    }

    public int getAverageCycleLength() {
        int result = 0;
        if (records.size() > 1) {
            int count = 0;
            float total = 0;
            for (int i = 0; i < records.size() - 1; i++) {
                // Gaps over 60 days are skipped and at most three accepted gaps, starting from
                // index 0, are averaged: gaps 28, 30, 75, 29 use 28, 30 and 29, giving 87 / 3 =
                // 29.
                int days = daysBetween(records.get(i).getStartDate(), records.get(i + 1).getStartDate());

                if (days <= 60) {
                    count++;
                    total += days;
                    if (count == 3) {
                        break;
                    }
                }
            }
            if (count != 0 && total != 0) {
                // Adding 0.5 before the int cast rounds halves up, so 29.5 becomes 30.
                result = (int) (total / count + 0.5f);
            }
        }

        return result == 0 ? 28 : result;
    }

    public int getPeriodLength() {
        int ret = CycleUtils.getSetting(context).getPeriodLength();
        if (CycleUtils.getSetting(context).getPeriodLengthMode() == 0) {
            ret = getAveragePeriodLength();
        }
        // Stored values of 0 or below fall back to 4 days.
        return ret <= 0 ? 4 : ret;
    }

    public int getAveragePeriodLength() {
        int result = 0;
        if (records.size() > 0) {
            int count = 0;
            float total = 0;
            for (int i = 0; i < records.size(); i++) {
                int days = records.get(i).getBloodDays();
                // Only bloodDays from 1 to 7 count, for at most three records: 5, 0, 4, 6 uses 5,
                // 4 and 6, so 15 / 3 = 5.
                if (days != 0 && days <= 7) {
                    count++;
                    total += days;
                    if (count == 3) {
                        break;
                    }
                }
            }
            if (count != 0 && total != 0) {
                result = (int) (total / count + 0.5f);
            }
        }
        return result == 0 ? 4 : result;
    }
}
