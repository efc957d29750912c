// The app's JSON array helper (obfuscated name), handing the work on to Gson.
package z3;

import com.google.gson.JsonArray;

public class i_2
{
    final JsonArray json = new JsonArray();

    public void r(n_2 value)
    {
        json.add(value.json);
    }

    public int size()
    {
        return json.size();
    }
}
