/**
 * Sends the player name and the stored score to the highscore server, as the two lines
 * "score" and "name".
 */
public class HighscoreSubmitClosure implements Runnable {

    Highscore highscore;

    public HighscoreSubmitClosure(Highscore highscore) {
        this.highscore = highscore;
    }

    public void run() {
        try {
            HighscoreClosure.request("/submit", highscore.getCurrentHighScore() + "\n" + highscore.playerName);
        } catch(Exception e) {
            System.out.println(e);
        }
    }
}
