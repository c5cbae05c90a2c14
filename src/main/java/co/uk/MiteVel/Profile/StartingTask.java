/*
 * Holds one starting task as an id, a done flag, a title and a description, and builds the fixed
 * starting list of seven. The ids 0 to 6 are class constants, and getInitialTasks adds the tasks
 * in that order, so in a fresh list each task's position equals its id. The no-argument
 * constructor and the setters let an instance be created empty and filled field by field.
 */
package co.uk.MiteVel.Profile;

import android.content.Context;

import androidx.annotation.Keep;

import co.uk.SpeedSwedish.R;

import java.util.ArrayList;
import java.util.List;

@Keep
public class StartingTask {

    public static final int TASK_LESSON = 0;
    public static final int TASK_DICTIONARY_SEARCH = 1;
    public static final int TASK_TRANSLATION = 2;
    public static final int TASK_BIG_BROWSE = 3;
    public static final int TASK_LIST = 4;
    public static final int TASK_LIST_LESSON = 5;
    public static final int TASK_MULTIPLAYER = 6;

    /**
     * The id is not checked against the constants, so any int can be stored here.
     */
    public int id;
    public boolean taskDone;
    public String taskTitle;
    public String taskDescription;

    public StartingTask(){
    }

    public StartingTask(int id, boolean isTaskDone, String taskTitle, String taskDescription) {
        this.id = id;
        this.taskDone = isTaskDone;
        this.taskTitle = taskTitle;
        this.taskDescription = taskDescription;
    }

    //initial task list
    public static List<StartingTask> getInitialTasks(Context context){
        // Titles and descriptions are read from string resources at call time, so they follow the
        // context's current locale, and every task starts not done. Example:
        // getInitialTasks(ctx).get(TASK_TRANSLATION) is the third entry, with id 2.
        return new ArrayList<StartingTask>() {{
            add(new StartingTask(TASK_LESSON, false,
                    context.getString(R.string.task_one_title), context.getString(R.string.task_one_msg)));
            add(new StartingTask(TASK_DICTIONARY_SEARCH, false,
                    context.getString(R.string.task_two_title), context.getString(R.string.task_two_msg)));
            add(new StartingTask(TASK_TRANSLATION, false,
                    context.getString(R.string.task_three_title), context.getString(R.string.task_three_msg)));
            add(new StartingTask(TASK_BIG_BROWSE, false,
                    context.getString(R.string.task_four_title), context.getString(R.string.task_four_msg)));
            add(new StartingTask(TASK_LIST, false,
                    context.getString(R.string.task_five_title), context.getString(R.string.task_five_msg)));
            add(new StartingTask(TASK_LIST_LESSON, false,
                    context.getString(R.string.task_six_title), context.getString(R.string.task_six_msg)));
            add(new StartingTask(TASK_MULTIPLAYER, false,
                    context.getString(R.string.play_a_multiplayer_game), context.getString(R.string.multiplayer_task_description)));
        }};
    }

    public int getId() {
        return id;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public boolean isTaskDone() {
        return taskDone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public void setTaskDone(boolean taskDone) {
        this.taskDone = taskDone;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }
}
