// The app's JSON serializer helper (obfuscated name), handing the work on to Gson.
package z3;

import com.google.gson.Gson;

public class f_2
{
    public String s(n_2 value)
    {
        return new Gson().toJson(value.json);
    }
}
