package tmsdk.a.b.a;

/**
 * Stand-in for the task service that StringHelper.queryTaskInfo asks: it knows no tasks, so the
 * query comes back as it went in.
 */
public class b_2 {

    public static class a_2 {
    }

    public void a(a_2 query) {
    }
}
