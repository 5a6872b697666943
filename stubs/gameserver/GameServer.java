/*
 * Stand-in for the game's server, which can't be had here: a plain in-memory server on the JDK's
 * own HTTP server that answers the protocol the app speaks (POST forms under
 * /serverside/MajorPush/v4/, see README). It keeps users with their active flag, icon, purchases
 * and ranking points, and each game's board, turn, move count and deadline; posted moves are
 * applied by the game's rules (place, push, a point as Grid.isPoint counts it; 5 points or a full
 * board ends the game). It speaks HTTPS with the JDK's default key store, the javax.net.ssl.keyStore
 * settings that pom.xml gives tests (target/server.p12, made by tools/resources.sh). Start it with
 * GameServer.start(port), or run main with the port.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

public class GameServer {

    /**
     * Sent back to every login as "versione".
     */
    static final String VERSION = "3";
    /**
     * A requester who already has this many unfinished games gets MAXGAME from createGame, which
     * also passes over opponents who have this many.
     */
    static final int MAX_GAMES = 5;
    /**
     * addMove ends the game as soon as the mover's points reach this number.
     */
    static final int POINTS_TO_WIN = 5;
    /** Shop items: the first four icons are free. */
    static final List<String> ITEMS = Arrays.asList("player_triang", "player_cross", "player_square", "player_circ",
            "player_re", "player_regina", "player_principessa", "player_cavaliere", "player_scheletro", "player_zucca",
            "player_zombie", "player_mummia", "player_ciambella", "player_cola", "player_sushi", "player_birra",
            "player_pizza", "player_carota", "player_coniglio", "player_gatto", "player_cane", "player_volpina",
            "player_leoncino", "player_tigrotto", "remove_ads");

    /**
     * The HTTPS server made in the constructor; stop() shuts it down.
     */
    private final HttpServer http;
    /**
     * Keyed by the id string; insertion order means the login search, the opponent search and ties
     * in the ranking all follow the order in which users signed up.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Game> games = new LinkedHashMap<>();
    /**
     * Both counters only grow and clear() leaves them as they are, so ids handed out after a clear
     * do not repeat earlier ones.
     */
    private int lastUserId = 0;
    private int lastGameId = 0;

    /**
     * Points start at 1000 and change only in end(), by 10 per decided game; bought holds whatever
     * product ids SaveItemBuy was given.
     */
    static class User {
        String id, name, email, googleId, token, icon = "";
        boolean active = true;
        int points = 1000;
        final Set<String> bought = new HashSet<>();
    }

    /**
     * players[0] is the user who created the game and players[1] the opponent that createGame
     * picked; turn starts at 0, so the creator moves first.
     */
    static class Game {
        String id;
        int tipo;
        final User[] players = new User[2];
        /** 0 empty, 1 or 2 the piece of players[0] or players[1]. */
        final int[][] board = new int[6][6];
        /**
         * Marks the cells whose piece scored a point; a push carries the mark along with the
         * piece.
         */
        final boolean[][] star = new boolean[6][6];
        /** The move number that put the piece on each cell; pushed pieces keep theirs. */
        final int[][] placedAt = new int[6][6];
        /**
         * Per seat: points scored, moves made, and told, which records that the seat has already
         * been given the ended result, so endedGames reports each ended game at most once to each
         * player.
         */
        final int[] points = new int[2];
        final int[] moves = new int[2];
        final boolean[] told = new boolean[2];
        /**
         * count is the total number of moves so far, so 0 means nothing has been played; each
         * placement stamps the new count into placedAt.
         */
        int turn, count;
        /**
         * lastPush is the cell the pushed piece left, or null when the latest move pushed nothing.
         */
        int[] lastPlace;
        Integer[] lastPush;
        /**
         * Epoch milliseconds by which the player on turn must move; expireGames ends the game once
         * this has passed.
         */
        long deadline;
        /** While the game goes on, null; then the index of the winner, or -1 for a draw. */
        Integer result;

        /**
         * Compares by identity and gives -1 for a user outside the game; every call that takes an
         * idGame uses this to check membership.
         */
        int seat(User user) {
            return players[0] == user ? 0 : players[1] == user ? 1 : -1;
        }
    }

    /**
     * Binds to the loopback address only; SSLContext.getDefault builds its keys from the
     * javax.net.ssl.keyStore system properties.
     */
    private GameServer(int port) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        http = https;
        // One context serves the whole prefix, and handle takes only the last path segment as the
        // call name.
        http.createContext("/serverside/MajorPush/v4/", this::handle);
        // The server is running before the constructor returns, so start() hands back a live
        // server.
        http.start();
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public static void main(String[] args) throws IOException {
        String host = System.getProperty("server.host", "127.0.0.1:8765");
        // With no argument, the port is whatever follows the colon in server.host, 8765 for the
        // default; the host part is not used for binding.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(host.substring(host.indexOf(':') + 1));
        start(port);
        System.out.println("Game server stand-in on 127.0.0.1:" + port);
    }

    public void stop() {
        // A delay of 0 closes the server without waiting for exchanges still in progress.
        http.stop(0);
    }

    /** The messaging token that the user's app sent last. */
    public synchronized String token(String idUser) {
        // Null both for an unknown user and for one whose app never called UpdateFCM.
        return users.containsKey(idUser) ? users.get(idUser).token : null;
    }

    /** Forgets every user and game. */
    public synchronized void clear() {
        // The id counters are kept, so ids are not reused.
        users.clear();
        games.clear();
    }

    /**
     * Parses the body as URL-encoded form pairs; a pair with no '=' or an empty name is dropped,
     * and a repeated name keeps its last value.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply;
        int status = 200;
        // All game and user state is read and changed under this object's lock, the same one token
        // and clear take, so requests act on it one at a time.
        synchronized (this) {
            reply = answer(call, form);
        }
        // Null from answer means the call name is not known, which becomes a 404 with a plain-text
        // message.
        if (reply == null) {
            status = 404;
            reply = "Unknown call " + call;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        // A length of -1 tells the JDK server there is no body (0 would mean chunked), so an empty
        // reply such as an empty active list goes out with no body.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String call, Map<String, String> form) {
        // Timeouts are applied before every call, so each reply already reflects games lost on
        // time.
        expireGames();
        if (call.equals("LoginUserGoogle.php")) return login(form);
        if (call.equals("GetRanking.php")) return ranking();
        // Only login and ranking work without a known idUser; for every other call an unknown user
        // gets NOUSER, even when the call name itself is unknown.
        User user = users.get(form.get("idUser"));
        if (user == null) return "NOUSER";
        switch (call) {
            case "UpdateFCM.php":
                user.token = form.get("token");
                return "OK";
            case "GetActiveUser.php":
                JsonObject active = new JsonObject();
                active.addProperty("attivo", user.active ? "1" : "0");
                return active.toString();
            case "SetActiveUser.php":
                // Flips the flag on each call; the form carries no value for it.
                user.active = !user.active;
                return "OK";
            case "GetGameActiveList.php":
                return activeList(user);
            case "CreateGameOnline.php":
                return createGame(user, form.get("tipo"));
            case "DeleteGame.php":
                return surrender(user, games.get(form.get("idGame")));
            case "CheckGameEnded.php":
                return endedGames(user);
            case "GetGameMoves.php":
                return gameMoves(user, games.get(form.get("idGame")));
            case "AddGameMoves.php":
                return addMove(user, games.get(form.get("idGame")), form.get("move"));
            case "GetItemBuy.php":
                return itemsBought(user);
            case "SaveItemBuy.php":
                // Any productId is stored, but itemsBought only reports the names in ITEMS.
                user.bought.add(form.get("productId"));
                return "SALVATO";
            case "UserSavePedina.php":
                user.icon = form.get("pedina");
                return "OK";
            default:
                return null;
        }
    }

    /**
     * The last user with a matching GoogleId is taken, otherwise a new one gets the next id; name
     * and email are overwritten on every login.
     */
    private String login(Map<String, String> form) {
        User user = null;
        for (User u : users.values()) {
            if (u.googleId.equals(form.get("GoogleId"))) user = u;
        }
        if (user == null) {
            user = new User();
            user.id = String.valueOf(++lastUserId);
            user.googleId = form.get("GoogleId");
            users.put(user.id, user);
        }
        user.name = form.get("GoogleName");
        user.email = form.get("GoogleEmail");
        JsonObject reply = new JsonObject();
        reply.addProperty("iduser", user.id);
        reply.addProperty("versione", VERSION);
        return reply.toString();
    }

    private String ranking() {
        List<User> ranked = new ArrayList<>(users.values());
        // Highest points first; the list sort is stable, so users with equal points keep their
        // sign-up order.
        ranked.sort((a, b) -> b.points - a.points);
        JsonArray reply = new JsonArray();
        for (User u : ranked) {
            JsonObject row = new JsonObject();
            row.addProperty("name", u.name);
            row.addProperty("points", u.points);
            reply.add(row);
        }
        return reply.toString();
    }

    /**
     * Unfinished games the user sits in, in creation order.
     */
    private List<Game> activeGames(User user) {
        List<Game> list = new ArrayList<>();
        for (Game g : games.values()) {
            if (g.result == null && g.seat(user) >= 0) list.add(g);
        }
        return list;
    }

    private String activeList(User user) {
        JsonArray reply = new JsonArray();
        for (Game g : activeGames(user)) {
            int seat = g.seat(user);
            JsonObject row = new JsonObject();
            row.addProperty("idGame", g.id);
            row.addProperty("oppName", g.players[1 - seat].name);
            row.addProperty("isMyRound", g.turn == seat ? "1" : "0");
            row.addProperty("lastMoveEnd", date(g.deadline));
            reply.add(row);
        }
        // Gives an empty string rather than "[]" when the user has no unfinished game.
        return reply.size() == 0 ? "" : reply.toString();
    }

    /**
     * The opponent is another active user below MAX_GAMES who is not already in an unfinished game
     * with the requester, and who has the fewest unfinished games; the strict comparison keeps the
     * earliest signed-up user on ties. For example, if B has 2 games and C has 1, C is picked.
     */
    private String createGame(User user, String tipo) {
        if (!user.active) return "NOACTIVE";
        if (activeGames(user).size() >= MAX_GAMES) return "MAXGAME";
        User opponent = null;
        for (User u : users.values()) {
            if (u == user || !u.active || activeGames(u).size() >= MAX_GAMES) continue;
            boolean playing = false;
            for (Game g : activeGames(u)) playing |= g.seat(user) >= 0;
            if (!playing && (opponent == null || activeGames(u).size() < activeGames(opponent).size())) opponent = u;
        }
        if (opponent == null) return "NOUSER";
        Game game = new Game();
        game.id = String.valueOf(++lastGameId);
        // Anything but "1", including a missing value, gives a normal game.
        game.tipo = "1".equals(tipo) ? 1 : 0;
        game.players[0] = user;
        game.players[1] = opponent;
        game.deadline = nextDeadline(game);
        games.put(game.id, game);
        return "OK";
    }

    private String surrender(User user, Game game) {
        if (game == null || game.result != null || game.seat(user) < 0) return "NOGAME";
        // The other seat wins the 10 points; the player who gave up is marked told, so only the
        // opponent later learns of the result through endedGames.
        end(game, 1 - game.seat(user));
        game.told[game.seat(user)] = true;
        return "OK";
    }

    /**
     * Each ended game is reported and marked told once per player; with nothing new the reply is
     * "[]", unlike activeList.
     */
    private String endedGames(User user) {
        JsonArray reply = new JsonArray();
        for (Game g : games.values()) {
            int seat = g.seat(user);
            if (g.result == null || seat < 0 || g.told[seat]) continue;
            g.told[seat] = true;
            JsonObject row = new JsonObject();
            row.addProperty("oppName", g.players[1 - seat].name);
            row.addProperty("resultGame", g.result == -1 ? "d" : g.result == seat ? "w" : "l");
            reply.add(row);
        }
        return reply.toString();
    }

    /**
     * There are three reply shapes: an ended game gives win, lose or draft and marks the seat
     * told; a game with no move yet gives primamossa to the player on turn; otherwise the full
     * board. The other player at move 0 gets the full shape with no pieces.
     */
    private String gameMoves(User user, Game game) {
        if (game == null || game.seat(user) < 0) return "NOGAME";
        int seat = game.seat(user);
        User opponent = game.players[1 - seat];
        JsonObject reply = new JsonObject();
        if (game.result != null) {
            game.told[seat] = true;
            reply.addProperty("status", endStatus(game, seat));
        } else if (game.count == 0 && game.turn == seat) {
            reply.addProperty("status", "primamossa");
        } else {
            reply.addProperty("status", "game");
            reply.addProperty("oppName", opponent.name);
            reply.addProperty("oppPuntiEloTipo", opponent.points);
            reply.addProperty("lastMoveEnd", date(game.deadline));
            reply.addProperty("tipo", game.tipo);
            reply.addProperty("NumeroMossa", game.count);
            reply.addProperty("isMyRound", game.turn == seat);
            List<int[]> cells = new ArrayList<>();
            for (int i = 0; i < 6; i++)
                for (int j = 0; j < 6; j++)
                    if (game.board[i][j] != 0) cells.add(new int[]{i, j});
            // Sorting by the placement stamp lists pieces in the order they were placed; a piece
            // placed on move 3 and pushed on move 7 keeps its place in the list.
            cells.sort((a, b) -> game.placedAt[a[0]][a[1]] - game.placedAt[b[0]][b[1]]);
            JsonArray pieces = new JsonArray();
            for (int[] c : cells) {
                // Only the latest placed piece gets lastMove "1", and only that piece carries the
                // push cell; on every other piece PushX and PushY hold null.
                boolean last = Arrays.equals(c, game.lastPlace);
                JsonObject piece = new JsonObject();
                piece.addProperty("idUser", game.players[game.board[c[0]][c[1]] - 1].id);
                piece.addProperty("PosX", c[0]);
                piece.addProperty("PosY", c[1]);
                piece.addProperty("lastMove", last ? "1" : "0");
                piece.addProperty("isPoint", game.star[c[0]][c[1]] ? "1" : "0");
                piece.addProperty("PushX", last && game.lastPush != null ? game.lastPush[0] : null);
                piece.addProperty("PushY", last && game.lastPush != null ? game.lastPush[1] : null);
                pieces.add(piece);
            }
            reply.add("pieces", pieces);
        }
        reply.addProperty("oppicon", opponent.icon);
        reply.addProperty("mypoint", String.valueOf(game.points[seat]));
        reply.addProperty("opppoint", String.valueOf(game.points[1 - seat]));
        return reply.toString();
    }

    /**
     * The caller must be seated in an unfinished game and on turn; the placement must be on an
     * empty cell inside the board and, after the opening, touch a piece. A placement either scores
     * a point or may push; a push that breaks its rules is ignored silently and the move still
     * counts.
     */
    private String addMove(User user, Game game, String moveJson) {
        if (game == null || game.seat(user) < 0 || game.result != null) return "{\"status\":\"NOGAME\"}";
        int seat = game.seat(user);
        if (game.turn != seat) return "{\"status\":\"NOTURN\"}";
        JsonObject move = JsonParser.parseString(moveJson).getAsJsonObject();
        int pi = move.get("placei").getAsInt(), pj = move.get("placej").getAsInt();
        // This is worked out before moves is incremented, so the opening lasts until both seats
        // have made two moves; with moves [2,1], seat 1's second move is still an opening move,
        // with no adjacency rule, scoring or push.
        boolean firstMoves = game.moves[0] < 2 || game.moves[1] < 2;
        if (!inside(pi, pj) || game.board[pi][pj] != 0 || !(firstMoves || hasNeighbor(game, pi, pj))) {
            return "{\"status\":\"INVALID\"}";
        }
        game.count++;
        game.board[pi][pj] = seat + 1;
        game.placedAt[pi][pj] = game.count;
        game.lastPlace = new int[]{pi, pj};
        game.lastPush = null;
        if (!firstMoves && isPoint(game, pi, pj)) {
            game.star[pi][pj] = true;
            game.points[seat]++;
        } else if (!firstMoves && move.has("pushi") && move.has("pushj")) {
            int ui = move.get("pushi").getAsInt(), uj = move.get("pushj").getAsInt();
            // The target is one step beyond the pushed piece, away from the placed one: placing at
            // (2,2) and pushing (2,3) moves that piece to (2,4).
            int ti = 2 * ui - pi, tj = 2 * uj - pj;
            // The pushed cell must be one of the eight neighbours and hold a piece of either
            // colour, and the target must be inside the board and empty; the stamp and star travel
            // with the piece.
            if (Math.abs(ui - pi) <= 1 && Math.abs(uj - pj) <= 1 && (ui != pi || uj != pj)
                    && game.board[ui][uj] != 0 && inside(ti, tj) && game.board[ti][tj] == 0) {
                game.board[ti][tj] = game.board[ui][uj];
                game.placedAt[ti][tj] = game.placedAt[ui][uj];
                game.star[ti][tj] = game.star[ui][uj];
                game.board[ui][uj] = 0;
                game.star[ui][uj] = false;
                game.lastPush = new Integer[]{ui, uj};
            }
        }
        game.moves[seat]++;
        boolean full = true;
        for (int[] row : game.board) for (int cell : row) full &= cell != 0;
        // The win check comes before the full-board check, so reaching 5 points on the last empty
        // cell is a win. On a full board, points [3,3] give a draw (-1).
        if (game.points[seat] >= POINTS_TO_WIN) {
            end(game, seat);
        } else if (full) {
            end(game, game.points[0] == game.points[1] ? -1 : game.points[0] > game.points[1] ? 0 : 1);
        } else {
            // Only a move that does not end the game passes the turn and starts a new deadline.
            game.turn = 1 - seat;
            game.deadline = nextDeadline(game);
        }
        JsonObject reply = new JsonObject();
        if (game.result != null) {
            // The mover learns the result from this reply, so the seat is marked told here.
            game.told[seat] = true;
            reply.addProperty("status", endStatus(game, seat));
        } else {
            reply.addProperty("status", "OK");
            // Carries the opponent's new deadline.
            reply.addProperty("lastMove", date(game.deadline));
            reply.addProperty("tipo", game.tipo);
        }
        reply.addProperty("mypoint", String.valueOf(game.points[seat]));
        reply.addProperty("opppoint", String.valueOf(game.points[1 - seat]));
        return reply.toString();
    }

    private String itemsBought(User user) {
        JsonArray items = new JsonArray();
        for (String name : ITEMS) {
            JsonObject item = new JsonObject();
            item.addProperty("Item", name);
            // The first four items always show "1"; the others show "1" once bought and null
            // otherwise.
            item.addProperty("Buy", ITEMS.indexOf(name) < 4 || user.bought.contains(name) ? "1" : null);
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.addProperty("pedina", user.icon);
        return reply.toString();
    }

    /** A game whose deadline has passed is lost by the player on turn. */
    private void expireGames() {
        // Expiry happens only when some request arrives, and only once the deadline is strictly
        // passed; the player not on turn wins.
        long now = System.currentTimeMillis();
        for (Game g : games.values()) {
            if (g.result == null && now > g.deadline) end(g, 1 - g.turn);
        }
    }

    /**
     * A winner of -1 is a draw and leaves points unchanged; each caller only calls this on a game
     * whose result is still null.
     */
    private void end(Game game, int winner) {
        game.result = winner;
        if (winner >= 0) {
            game.players[winner].points += 10;
            game.players[1 - winner].points -= 10;
        }
    }

    private static String endStatus(Game game, int seat) {
        // A draw is reported as "draft".
        return game.result == -1 ? "draft" : game.result == seat ? "win" : "lose";
    }

    /** A normal game gives a day for each move, a fast one (tipo 1) an hour. */
    private static long nextDeadline(Game game) {
        // 3,600,000 ms for a fast game and 86,400,000 ms for a normal one, counted from now.
        return System.currentTimeMillis() + (game.tipo == 1 ? 3600_000L : 24 * 3600_000L);
    }

    private static String date(long millis) {
        // Formats in the JVM's default time zone, with a new formatter on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static boolean inside(int i, int j) {
        // Indices run from 0 to 5 on the 6×6 board.
        return i >= 0 && i <= 5 && j >= 0 && j <= 5;
    }

    private static boolean hasNeighbor(Game game, int i, int j) {
        // Any piece of either colour among up to eight surrounding cells counts.
        for (int a = i - 1; a <= i + 1; a++)
            for (int b = j - 1; b <= j + 1; b++)
                if ((a != i || b != j) && inside(a, b) && game.board[a][b] != 0) return true;
        return false;
    }

    /** As Grid.isPoint: an enemy neighbour, and no fewer own neighbours than enemy or empty ones. */
    private static boolean isPoint(Game game, int i, int j) {
        // Only neighbours inside the board are counted, so a corner has three and an edge cell
        // five. It runs after the piece is placed, so board[i][j] holds the mover's value. For
        // example, at (0,0) with an own piece at (0,1), an enemy at (1,0) and (1,1) empty, the
        // counts are 1, 1, 1, which scores a point.
        int own = 0, enemy = 0, empty = 0;
        for (int a = i - 1; a <= i + 1; a++)
            for (int b = j - 1; b <= j + 1; b++) {
                if ((a == i && b == j) || !inside(a, b)) continue;
                if (game.board[a][b] == game.board[i][j]) own++;
                else if (game.board[a][b] == 0) empty++;
                else enemy++;
            }
        return own >= enemy && own >= empty && enemy > 0;
    }
}
