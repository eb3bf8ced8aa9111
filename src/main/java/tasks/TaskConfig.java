/*
 * Parses the "tasks" array of the SDK config into a list of Task objects.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The "tasks" of the SDK config. */
public class TaskConfig {
    private final List<Task> tasks = new ArrayList<>();

    TaskConfig(JSONObject config) {
        JSONArray list = config.optJSONArray("tasks");
        // A config with no "tasks" array gives an empty list.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject task = list.optJSONObject(i);
            // A missing action becomes an empty string and a missing delay becomes 0.
            tasks.add(new Task(task.optString("action"), task.optLong("delay")));
        }
    }

    public List<Task> getTasks() {
        return tasks;
    }
}
