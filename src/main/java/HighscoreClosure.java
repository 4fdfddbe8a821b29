import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches the five best scores from the highscore server, at the address in the system property
 * "highscore.url", into topFiveText, one per line, and repaints the highscore screen.
 */
public class HighscoreClosure implements Runnable {

    Highscore highscore;

    public HighscoreClosure(Highscore highscore) {
        this.highscore = highscore;
    }

    public void run() {
        try {
            String topFive = request("/top", null);
            highscore.topFiveText.delete(0, highscore.topFiveText.length());
            highscore.topFiveText.append(topFive);
            highscore.repaint();
        } catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Sends body by POST, or makes a GET when it is null, and returns the server's answer.
     */
    static String request(String path, String body) throws Exception {
        HttpConnection connection = (HttpConnection) Connector.open(System.getProperty("highscore.url") + path);
        try {
            if(body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                OutputStream out = connection.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            for(int ch = in.read(); ch != -1; ch = in.read()) {
                answer.write(ch);
            }
            in.close();
            return new String(answer.toByteArray(), "UTF-8");
        } finally {
            connection.close();
        }
    }
}
