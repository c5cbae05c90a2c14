/*
 * Shows the starting tasks under a progress header in a RecyclerView. submitList prepends an empty
 * placeholder so position 0 is the header, and getItemViewType returns the layout id itself, which
 * onCreateViewHolder inflates directly. Binding the header counts done tasks and animates a
 * progress bar by the change since the previous header bind, keeping that count in a field;
 * binding a task row sets its tick, texts and skip button. Skip marks the task done on the current
 * user and rebinds every row, while the header's done button fires the all-done listener once.
 */
package app.profile;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Profile.StartingTask;
import co.uk.SpeedSwedish.R;

import java.util.ArrayList;
import java.util.List;

public class StartingTasksAdapter extends ListAdapter<StartingTask, StartingTasksAdapter.TaskViewHolder> {

    /**
     * Called when the header's done button is pressed after every task is done.
     */
    public interface AllTasksDoneListener {
        void onAllTasksDone();
    }

    public AllTasksDoneListener listener;
    public ProfileFragment.TaskGoToListener actions;
    /**
     * Done count from the previous header bind; the progress animation moves by the difference
     * from it.
     */
    public int doneCount;
    public Context context;
    /**
     * The submitted list with the header placeholder at index 0; the header bind counts from index
     * 1.
     */
    public List<StartingTask> tasks;

    public StartingTasksAdapter(Context context, AllTasksDoneListener done, ProfileFragment.TaskGoToListener actions) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.listener = done;
        this.actions = actions;
    }

    /**
     * Items are matched, and treated as unchanged, by title alone, so changes to other fields
     * don't show up as diff updates.
     */
    public static final DiffUtil.ItemCallback<StartingTask> DIFF_CALLBACK = new DiffUtil.ItemCallback<StartingTask>() {

        @Override
        public boolean areContentsTheSame(StartingTask oldItem, StartingTask newItem) {
            return oldItem.getTaskTitle().equals(newItem.getTaskTitle());
        }

        @Override
        public boolean areItemsTheSame(StartingTask oldItem, StartingTask newItem) {
            return oldItem.getTaskTitle().equals(newItem.getTaskTitle());
        }

    };

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource id, so onCreateViewHolder can inflate it directly.
        return (position == 0)
                ? R.layout.list_item_start_tasks_status
                : R.layout.list_item_starting_task;
    }

    // Position 0 is reserved for the progress header
    @Override
    public void submitList(List<StartingTask> list) {
        // Copying leaves the caller's list unchanged when the placeholder is inserted.
        List<StartingTask> copy = new ArrayList<>(list);
        copy.add(0, new StartingTask());
        tasks = copy;
        super.submitList(copy);
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(viewType, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, final int position) {

        if (position == 0) {
            int doneCount = 0;

            for (int i = 1; i < tasks.size(); ++i) {
                if (tasks.get(i).isTaskDone()) {
                    doneCount++;
                }
            }

            // Each task is worth 100 progress units so the animation moves smoothly. Example: 3
            // tasks (size 4) gives a max of 300, and going from 1 done to 2 animates progress from
            // 100 to 200 over one second.
            TaskViewHolder.getProgressBar(holder).setMax((tasks.size() - 1) * 100);

            ObjectAnimator animation = ObjectAnimator.ofInt(TaskViewHolder.getProgressBar(holder), "progress",
                    TaskViewHolder.getProgressBar(holder).getProgress() + (doneCount - this.doneCount) * 100);
            animation.setDuration(1000);
            animation.setInterpolator(new DecelerateInterpolator(2.f));
            animation.start();

            // Once every task is done the all-done string shows; otherwise the progress message is
            // formatted with the done and total counts.
            TaskViewHolder.getCompleteText(holder).setText((doneCount == tasks.size() - 1)
                    ? context.getString(R.string.all_tasks_done)
                    : String.format(context.getString(R.string.task_progress_msg), doneCount, tasks.size() - 1));

            if (doneCount == tasks.size() - 1) {
                TaskViewHolder.getDoneButton(holder).setVisibility(View.VISIBLE);
                // The listener removes itself after the first click, so onAllTasksDone fires once
                // per bind.
                TaskViewHolder.getDoneButton(holder).setOnClickListener(view -> {
                    listener.onAllTasksDone();
                    TaskViewHolder.getDoneButton(holder).setOnClickListener(null);
                });
            }

            this.doneCount = doneCount;
        } else {
            final StartingTask task = getItem(position);

            TaskViewHolder.getDoneView(holder).setBackground(ContextCompat.getDrawable(
                            context,
                    task.isTaskDone()
                            ? R.drawable.correct_tick
                            : R.drawable.circle_grey));
            TaskViewHolder.getTitleText(holder).setText(task.getTaskTitle());
            TaskViewHolder.getDescriptionText(holder).setText(task.getTaskDescription());

            TaskViewHolder.getTitleText(holder).setTextColor(Color.parseColor(task.isTaskDone() ? "#3a000000" : "#8a000000"));
            TaskViewHolder.getSkipButton(holder).setVisibility(task.isTaskDone() ? View.GONE : View.VISIBLE);
            TaskViewHolder.getDescriptionText(holder).setVisibility(task.isTaskDone() ? View.GONE : View.VISIBLE);

            // Marks the task done on the current user when there is one, then rebinds all rows,
            // header included.
            TaskViewHolder.getSkipButton(holder).setOnClickListener(view -> {
                if (User.getCurrentUser() != null) {
                    User.getCurrentUser().doneTask(task.getId());
                }
                notifyDataSetChanged();
            });

            holder.itemView.setOnClickListener(view -> {
                if (!task.isTaskDone()) {
                    // Passes the adapter position, which counts the header, so the first task is
                    // position 1.
                    actions.goToTask(position);
                }
            });

            // Done rows get tighter vertical padding, 4 instead of 16 pixels.
            int notDonePadding = task.isTaskDone() ? 4 : 16;
            View itemView = holder.itemView;
            if (position == 0) {
                itemView.setPadding(32, 32, 16, notDonePadding);
            } else {
                itemView.setPadding(32, notDonePadding, 16, notDonePadding);
            }
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Both layouts use this holder; a field is null when its id is absent from the inflated
     * layout, so each bind path touches only its own views.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView descriptionText;
        public View doneView;
        public Button skipButton;

        public ProgressBar progressBar;
        public TextView completeText;
        public Button doneButton;

        public TaskViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.task_title_txt);
            descriptionText = (TextView) itemView.findViewById(R.id.task_description_txt);
            doneView = itemView.findViewById(R.id.task_done);
            skipButton = (Button) itemView.findViewById(R.id.skip_btn);

            progressBar = (ProgressBar) itemView.findViewById(R.id.task_progress);
            completeText = (TextView) itemView.findViewById(R.id.tasks_complete_txt);
            doneButton = (Button) itemView.findViewById(R.id.done_btn);
        }

        public static ProgressBar getProgressBar(TaskViewHolder instance) {
            return instance.progressBar;
        }

        public static TextView getCompleteText(TaskViewHolder instance) {
            return instance.completeText;
        }

        public static Button getDoneButton(TaskViewHolder instance) {
            return instance.doneButton;
        }

        public static View getDoneView(TaskViewHolder instance) {
            return instance.doneView;
        }

        public static TextView getTitleText(TaskViewHolder instance) {
            return instance.titleText;
        }

        public static TextView getDescriptionText(TaskViewHolder instance) {
            return instance.descriptionText;
        }

        public static Button getSkipButton(TaskViewHolder instance) {
            return instance.skipButton;
        }
    }

}
