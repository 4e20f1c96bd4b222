package group.werdoes.ads;

/** The app's main activity as code from another package would reuse it. */
public class ForeignMainAct extends group.werdoes.app.MainAct {
}
