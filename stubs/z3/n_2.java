// The app's JSON object helper (obfuscated name), handing the work on to Gson.
package z3;

import com.google.gson.JsonObject;

public class n_2
{
    final JsonObject json = new JsonObject();

    public void A(String name, String value)
    {
        json.addProperty(name, value);
    }

    public void z(String name, Number value)
    {
        json.addProperty(name, value);
    }

    public void r(String name, i_2 value)
    {
        json.add(name, value.json);
    }
}
