package b.a.a.c.g;

// Loaded by name through reflection in NotificationHandler.
public class e {
}
