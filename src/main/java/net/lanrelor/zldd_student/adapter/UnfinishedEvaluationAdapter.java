/*
 * Backs a list of unfinished homework evaluations in which each item is a JSONObject. Every row
 * shows the item's homeworkName and has a continue button. That button opens HomeworkActivity with
 * the item's homeworkId.
 */
package net.lanrelor.zldd_student.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.homework.HomeworkActivity;

import org.json.JSONObject;

public class UnfinishedEvaluationAdapter extends ArrayAdapter {
    private final int resourceId;
    public UnfinishedEvaluationAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The list must hold JSONObject items; any other type fails this cast when its row is
        // drawn.
        final JSONObject item = (JSONObject) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The layout id given to the constructor must contain tv_unfinished_eval_title and
        // btn_unfinished_eval_continue.
        View view = inflater.inflate(resourceId, null);

        TextView title = view.findViewById(R.id.tv_unfinished_eval_title);
        title.setText(item.optString("homeworkName"));

        Button btnContinue = view.findViewById(R.id.btn_unfinished_eval_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Because item is final, each button opens its own row's homework. A missing
                // homeworkId is passed on as an empty string.
                HomeworkActivity.actionStart(getContext(), item.optString("homeworkId"));
            }
        });

        return view;
    }
}
