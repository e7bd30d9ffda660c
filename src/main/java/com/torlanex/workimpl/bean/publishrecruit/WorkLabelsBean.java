package com.torlanex.workimpl.bean.publishrecruit;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A label of a work type a recruitment is described by (薪资, 工作日期, 福利 …) with its options
 * (list). must_optional 1: an option must be chosen; is_multi 1: several may be. A label that takes
 * a typed value has an input option (LabelBean.isEdit, the first one) whose name is what was typed.
 * The work-date label (type 15) and the work-time label (type 16) have a custom option whose start
 * and end are chosen with pickers: dates in unix seconds, times in seconds from the day's start (an
 * end on the next day, 次日, past 24 hours). Picked start and end travel as the property's note
 * "start-end".
 */
public class WorkLabelsBean implements Serializable {

    public static final int TYPE_WORK_DATE = 15;
    public static final int TYPE_WORK_TIME = 16;

    public int id;
    public String name;
    public String label_name;
    public Integer type;
    public int sort;
    public int must_optional;
    public int is_multi;
    /** 1: the label's value is typed by hand (its option of id -1 carries the note). */
    public int is_note;
    /** The level-2 work type the label group belongs to (the change page's labels, per work type). */
    public int work_type_id;
    public List<LabelBean> list = new ArrayList<>();
    /** Where the label came from: a label of the form, or a level-3 work type shown as a label. */
    public TagTypeEnum tagType = TagTypeEnum.Label;
    public boolean isSelected;
    private boolean is_edit;

    public WorkLabelsBean() {
    }

    /** A work type shown as a label: its name and id. */
    public WorkLabelsBean(String name, String id) {
        this.name = name;
        this.label_name = name;
        try {
            this.id = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            this.id = 0;
        }
    }

    public String getLabelName() {
        return label_name != null ? label_name : name;
    }

    public boolean isEdit() {
        return is_edit;
    }

    public void setEdit(boolean edit) {
        is_edit = edit;
    }

    /** The label takes a typed value (its options include an input). */
    public boolean haveInputBox() {
        for (LabelBean bean : list) {
            if (bean.isEdit()) return true;
        }
        return false;
    }

    public boolean isWorkDate() {
        return type != null && type == TYPE_WORK_DATE;
    }

    public boolean isWorkTime() {
        return type != null && type == TYPE_WORK_TIME;
    }

    public boolean isWorkDateAndWorkTime() {
        return isWorkDate() || isWorkTime();
    }

    /** A copy whose options can be changed without changing this label's. */
    public WorkLabelsBean deepCopy() {
        WorkLabelsBean copy = new WorkLabelsBean();
        copy.copy(this);
        return copy;
    }

    /** Takes over everything of the given label, options copied. */
    public void copy(WorkLabelsBean other) {
        id = other.id;
        name = other.name;
        label_name = other.label_name;
        type = other.type;
        sort = other.sort;
        must_optional = other.must_optional;
        is_multi = other.is_multi;
        is_note = other.is_note;
        work_type_id = other.work_type_id;
        tagType = other.tagType;
        isSelected = other.isSelected;
        is_edit = other.is_edit;
        List<LabelBean> options = new ArrayList<>();
        for (LabelBean bean : other.list) options.add(bean.copy());
        list = options;
    }

    public enum TagTypeEnum {
        Label, Worktype
    }

    public static class WorkLabelType {
        /** Work date and work time describe part-time work only. */
        public static boolean isNotPartTimeLabel(Integer type) {
            return type == null || (type != TYPE_WORK_DATE && type != TYPE_WORK_TIME);
        }
    }

    /** One option of a label. custom_type 1: the custom work date, 2: the custom work time. */
    public static class LabelBean implements Serializable {
        private static final long DAY = 24 * 3600L;

        public int id;
        private String name;
        public String input_box_tip;
        public int custom_type;
        private boolean is_edit;
        private boolean isCheck;
        private long startWorkDateOrTime;
        private long endWorkDateOrTime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isEdit() {
            return is_edit;
        }

        public void setEdit(boolean edit) {
            is_edit = edit;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public long getStartWorkDateOrTime() {
            return startWorkDateOrTime;
        }

        public void setStartWorkDateOrTime(long value) {
            startWorkDateOrTime = value;
        }

        public long getEndWorkDateOrTime() {
            return endWorkDateOrTime;
        }

        public void setEndWorkDateOrTime(long value) {
            endWorkDateOrTime = value;
        }

        public boolean isWorkDateCustom() {
            return custom_type == 1;
        }

        public boolean isWorkTimeCustom() {
            return custom_type == 2;
        }

        public boolean isWorkDateOrWorkTimeCustom() {
            return isWorkDateCustom() || isWorkTimeCustom();
        }

        /** The start or end date, e.g. 2026-12-14; empty while unset. */
        public String getShowWorkDate(boolean isStart) {
            long seconds = isStart ? startWorkDateOrTime : endWorkDateOrTime;
            if (seconds <= 0) return "";
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
        }

        /** The start or end time, e.g. 09:00 or 次日02:00. */
        public String getShowWorkTime(boolean isStart) {
            long seconds = isStart ? startWorkDateOrTime : endWorkDateOrTime;
            String day = seconds >= DAY ? "次日" : "";
            seconds %= DAY;
            return day + String.format(Locale.CHINA, "%02d:%02d", seconds / 3600, seconds / 60 % 60);
        }

        /**
         * Sets the start or end time picked (selectText 当日 or 次日, hour, minutes); false, and
         * nothing set, when the start would not come before the end.
         */
        public boolean generateWorkTime(String selectText, int hour, int minutes, boolean isStart) {
            long value = hour * 3600L + minutes * 60L + ("次日".equals(selectText) ? DAY : 0);
            if (isStart) {
                if (endWorkDateOrTime > 0 && value >= endWorkDateOrTime) return false;
                startWorkDateOrTime = value;
            } else {
                if (value <= startWorkDateOrTime) return false;
                endWorkDateOrTime = value;
            }
            return true;
        }

        /** The picked start and end as a property's note ("start-end"); empty while unset. */
        public String getWorkDateOrTimeNote() {
            if (startWorkDateOrTime <= 0 && endWorkDateOrTime <= 0) return "";
            return startWorkDateOrTime + "-" + endWorkDateOrTime;
        }

        /** Reads a property's note ("start-end") back into the picked start and end. */
        public void noteConvertToWorkDateOrTime(String note) {
            if (note == null) return;
            String[] parts = note.split("-");
            if (parts.length != 2) return;
            try {
                startWorkDateOrTime = Long.parseLong(parts[0].trim());
                endWorkDateOrTime = Long.parseLong(parts[1].trim());
            } catch (NumberFormatException ignored) {
            }
        }

        LabelBean copy() {
            LabelBean copy = new LabelBean();
            copy.id = id;
            copy.name = name;
            copy.input_box_tip = input_box_tip;
            copy.custom_type = custom_type;
            copy.is_edit = is_edit;
            copy.isCheck = isCheck;
            copy.startWorkDateOrTime = startWorkDateOrTime;
            copy.endWorkDateOrTime = endWorkDateOrTime;
            return copy;
        }
    }
}
