package group.werdoes.ads;

/** The app's application class as code from another package would reuse it. */
public class ForeignApp extends group.werdoes.app.UserApp {
}
