#!/usr/bin/env python3
"""Stand-in GTP engine for the Go engines that no package registry serves here
(KataGo, AQ, GLOBIS-AQZ, SAI, PhoenixGo, Leela, Fuego, Pachi).

One program that takes its part from the name it is started under (the links beside this file:
katago, aq, aqz, sai, phoenixgo, leela, fuego, pachi): the GTP name, the extra commands and the
shape of the analysis lines and genmove logs follow the engine of that name. It keeps a real
board (captures, ko, no suicide), picks its moves with a small sampling search over the legal
moves (each visit plays the move, a random reply and counts the area by nearest stones), and
scores the end by area (Tromp-Taylor).
"""
import math
import os
import queue
import random
import sys
import threading
import time

LETTERS = "ABCDEFGHJKLMNOPQRSTUVWXYZ"
EMPTY, BLACK, WHITE = 0, 1, 2
VISITS = 200          # visits of one genmove
MAX_SECONDS = 5.0     # and at most this long
COMMON = ["protocol_version", "name", "version", "list_commands", "known_command", "boardsize",
          "komi", "clear_board", "play", "genmove", "undo", "final_score", "set_free_handicap",
          "fixed_handicap", "place_free_handicap", "time_settings", "time_left", "showboard", "quit"]
# part: (GTP name, extra commands, genmove log on stderr)
PARTS = {
    "leelaz": ("Leela Zero", ["lz-analyze", "lz-genmove_analyze"], "lz"),
    "leela": ("Leela", [], "leela"),
    "katago": ("KataGo", ["kata-analyze", "kata-genmove_analyze", "lz-analyze"], "kata"),
    "phoenixgo": ("PhoenixGo", [], "phoenix"),
    "pachi": ("Pachi", [], None),
    "fuego": ("Fuego", [], None),
    "sai": ("SAI", ["lz-analyze", "lz-genmove_analyze"], "lz"),
    "aqz": ("GLOBIS-AQZ", ["lz-analyze"], "aq"),
    "aq": ("AQ", ["lz-analyze"], "aq"),
    "": ("GTP stand-in", [], None),
}


def part_of(path):
    """Same order of tests as the program's engine factory."""
    n = os.path.basename(path).lower()
    if "leelaz" in n or ("leela" in n and "zero" in n):
        return "leelaz"
    return next(k for k in PARTS if k in n)


class Board:
    def __init__(self, size):
        self.size, self.n = size, size * size
        self.cells, self.ko = [EMPTY] * self.n, None
        self.nb = [[j for j in (i - size, i + size) if 0 <= j < self.n]
                   + [j for j in (i - 1, i + 1) if 0 <= j < self.n and j // size == i // size]
                   for i in range(self.n)]

    def group(self, b, i):
        color, stones, libs, todo = b[i], {i}, set(), [i]
        while todo:
            for j in self.nb[todo.pop()]:
                if b[j] == EMPTY:
                    libs.add(j)
                elif b[j] == color and j not in stones:
                    stones.add(j)
                    todo.append(j)
        return stones, libs

    def play(self, b, ko, color, i):
        """(cells, ko, captures) after the move, or None when it is illegal."""
        if b[i] != EMPTY or i == ko:
            return None
        b = b[:]
        b[i] = color
        captured = []
        for j in self.nb[i]:
            if b[j] == 3 - color:
                stones, libs = self.group(b, j)
                if not libs:
                    for s in stones:
                        b[s] = EMPTY
                    captured += stones
        stones, libs = self.group(b, i)
        if not libs:
            return None
        ko = captured[0] if len(captured) == 1 and len(stones) == 1 and len(libs) == 1 else None
        return b, ko, len(captured)

    def is_eye(self, b, color, i):
        return all(b[j] == color for j in self.nb[i])

    def estimate(self, b):
        """Black area minus white area, each empty point going to the nearest stones."""
        own, frontier = b[:], [i for i in range(self.n) if b[i]]
        while frontier:
            claim = {}
            for i in frontier:
                if own[i] != 3:
                    for j in self.nb[i]:
                        if own[j] == EMPTY:
                            claim[j] = own[i] if claim.get(j, own[i]) == own[i] else 3
            for j, c in claim.items():
                own[j] = c
            frontier = list(claim)
        return own.count(BLACK) - own.count(WHITE)

    def regions(self, b):
        """Each empty region with the colours it reaches."""
        seen = set()
        for i in range(self.n):
            if b[i] == EMPTY and i not in seen:
                region, reach, todo = {i}, set(), [i]
                while todo:
                    for j in self.nb[todo.pop()]:
                        if b[j] == EMPTY and j not in region:
                            region.add(j)
                            todo.append(j)
                        elif b[j]:
                            reach.add(b[j])
                seen |= region
                yield region, reach

    def area(self, b):
        """Tromp-Taylor: stones plus empty regions that reach only one colour."""
        score = [0, b.count(BLACK), b.count(WHITE)]
        for region, reach in self.regions(b):
            if len(reach) == 1:
                score[reach.pop()] += len(region)
        return score[BLACK] - score[WHITE]


class Search:
    """Visits spread over the legal moves by PUCT (unvisited moves start at the value of the
    position); a visit plays the move, a random reply of the opponent and counts the area.
    Candidate = [move, cells, ko, prior, value after the move alone, visits,
    sum, sum of squares, score sum, score square sum, wins, best reply, its value]."""

    def __init__(self, game, color):
        self.g, self.color, self.total, self.start = game, color, 0, time.time()
        bd, b = game.board, game.board.cells
        self.scale = bd.n / 10.0
        self.root = self.value(self.score(b))
        self.cands = []
        # small regions that reach one colour only are taken as settled and left alone
        settled = set().union(*(r for r, reach in bd.regions(b) if len(reach) == 1 and len(r) <= bd.n / 4))
        for i in range(bd.n):
            if b[i] == EMPTY and i not in settled and not bd.is_eye(b, color, i):
                r = bd.play(b, bd.ko, color, i)
                if r:
                    self.cands.append([i, r[0], r[1], 0.0, self.value(self.score(r[0])), 0, 0.0, 0.0, 0.0, 0.0, 0, None, 2.0])
        if not self.cands:  # nothing left but to pass
            self.cands.append([None, b, None, 0.0, self.root, 0, 0.0, 0.0, 0.0, 0.0, 0, None, 2.0])
        top = max(c[4] for c in self.cands)
        weights = [math.exp((c[4] - top) / 0.05) for c in self.cands]
        total = sum(weights)
        for c, w in zip(self.cands, weights):
            c[3] = w / total

    def score(self, b):
        s = self.g.board.estimate(b) - self.g.komi
        return s if self.color == BLACK else -s

    def value(self, s):
        return 1.0 / (1.0 + math.exp(-s / self.scale))

    def visit(self):
        root = math.sqrt(self.total + 1)
        c = max(self.cands, key=lambda c: (c[6] / c[5] if c[5] else self.root) + 1.5 * c[3] * root / (1 + c[5]))
        bd, other, reply = self.g.board, 3 - self.color, None
        b = c[1]
        for _ in range(20):
            j = random.randrange(bd.n)
            if b[j] == EMPTY and not bd.is_eye(b, other, j):
                r = bd.play(b, c[2], other, j)
                if r:
                    reply, b = j, r[0]
                    break
        s = self.score(b)
        w = self.value(s)
        c[5] += 1
        c[6] += w
        c[7] += w * w
        c[8] += s
        c[9] += s * s
        c[10] += s > 0
        if reply is not None and w < c[12]:
            c[11], c[12] = reply, w
        self.total += 1

    def run(self, visits):
        while self.total < visits and time.time() - self.start < MAX_SECONDS:
            self.visit()

    def ranked(self):
        return sorted((c for c in self.cands if c[5]), key=lambda c: (-c[5], -c[6] / c[5]))

    def stats(self, c):
        """winrate, lcb, score mean, score stdev, MC win share, pv"""
        n, w = c[5], c[6] / c[5]
        lcb = max(0.0, w - 1.96 * math.sqrt(max(c[7] / n - w * w, 0.0) / n) - 0.5 / n)
        mean = c[8] / n
        pv = [self.g.vertex(c[0])] + ([self.g.vertex(c[11])] if c[11] is not None else [])
        return w, lcb, mean, math.sqrt(max(c[9] / n - mean * mean, 0.0)), c[10] / n, pv

    def info(self, style):
        out = []
        for order, c in enumerate(self.ranked()):
            w, lcb, mean, dev, mc, pv = self.stats(c)
            if style == "kata":
                out.append("info move %s visits %d edgeVisits %d utility %.6f winrate %.6f scoreMean %.6f "
                           "scoreStdev %.6f scoreLead %.6f scoreSelfplay %.6f prior %.6f lcb %.6f utilityLcb %.6f "
                           "weight %d order %d pv %s" % (pv[0], c[5], c[5], 2 * w - 1, w, mean, dev, mean, mean,
                                                         c[3], lcb, 2 * lcb - 1, c[5], order, " ".join(pv)))
            else:
                out.append("info move %s visits %d winrate %d prior %d%s order %d pv %s" % (
                    pv[0], c[5], w * 10000, c[3] * 10000,
                    "" if style == "aq" else " lcb %d" % (lcb * 10000), order, " ".join(pv)))
        return " ".join(out)

    def log(self, style, number):
        """The genmove log on stderr, in the shape the engine of this part prints."""
        rows, colour = self.ranked(), "bw"[self.color - 1]
        lines = []
        if style == "lz":
            lines += ["Thinking at most %.1f seconds..." % MAX_SECONDS, "NN eval=%.6f" % self.root]
            for c in rows:
                w, lcb, _, _, _, pv = self.stats(c)
                lines.append("%4s -> %7d (V: %5.2f%%) (LCB: %5.2f%%) (N: %5.2f%%) PV: %s"
                             % (pv[0], c[5], w * 100, lcb * 100, c[3] * 100, " ".join(pv)))
            lines.append("%d visits, %d nodes, %d playouts, %d n/s"
                         % (self.total, self.total + len(self.cands), self.total, self.total / self.elapsed()))
        elif style == "leela":
            mc = sum(c[10] for c in rows) / max(self.total, 1)
            s = self.g.board.estimate(self.g.board.cells) - self.g.komi
            lines.append("MC winrate=%.6f, NN eval=%.6f, score=%s" % (mc, self.root, self.g.result(s)))
            for c in rows:
                w, _, _, _, mc, pv = self.stats(c)
                lines.append("%4s -> %7d (W: %5.2f%%) (U: %5.2f%%) (V: %5.2f%%: %6d) (N: %4.1f%%) PV: %s"
                             % (pv[0], c[5], w * 100, mc * 100, c[4] * 100, c[5], c[3] * 100, " ".join(pv)))
        elif style == "aq":
            lines += ["total games=%d, evaluated =%d" % (self.total, len(self.cands)),
                      "|move|count  |value|roll |prob |depth| best sequence"]
            for c in rows:
                w, _, _, _, mc, pv = self.stats(c)
                lines.append("|%-4s|%7d|%5.1f|%5.1f|%5.1f|%5d| %s" % (
                    pv[0], c[5], w * 100, mc * 100, c[3] * 100, len(pv), "->".join("%-4s" % v for v in pv)))
        elif style == "phoenix" and rows[0][0] is not None:
            c = rows[0]
            w, _, _, _, _, pv = self.stats(c)
            x, y = c[0] % self.g.board.size, c[0] // self.g.board.size
            line = ("%dth move(%s): %s, winrate=%f%%, N=%d, Q=%f, p=%f, v=%f, cost %.3fms, sims=%d, height=%d, "
                    "avg_height=%.1f, global_step=0" % (number, colour, chr(97 + x) + chr(97 + y), w * 100, c[5],
                                                         2 * w - 1, c[3], 2 * c[4] - 1, self.elapsed() * 1000,
                                                         self.total, len(pv), len(pv)))
            # once through glog (logging to stderr), once from the GTP loop
            lines += [time.strftime("I%m%d %H:%M:%S.000000 ") + "%d mcts_engine.cc:0] " % os.getpid() + line, line]
        elif style == "kata":
            lines += ["Root visits: %d" % self.total, "---%s(^)---" % ("Black" if colour == "b" else "White")]
            for c in rows:
                w, lcb, mean, _, _, pv = self.stats(c)
                lines.append("%-4s: T %7.2fc W %7.2fc S %7.2fc (%5.1f) LCB %7.2fc P %5.2f%% WF %6.1f PSV %5d N %7d  --  %s"
                             % (pv[0], (2 * w - 1) * 100, (2 * w - 1) * 100, math.tanh(mean / 20) * 100, mean,
                                (2 * lcb - 1) * 100, c[3] * 100, c[5], c[5], c[5], " ".join(pv)))
        return lines

    def elapsed(self):
        return max(time.time() - self.start, 1e-3)


class Game:
    def __init__(self, part):
        self.part = part
        self.name, extra, self.style = PARTS[part]
        self.commands = COMMON + extra
        self.komi = 7.5
        self.new_board(19)

    def new_board(self, size):
        self.board, self.to_move, self.history = Board(size), BLACK, []

    def vertex(self, i):
        if i is None:
            return "pass"
        return "%s%d" % (LETTERS[i % self.board.size], i // self.board.size + 1)

    def point(self, text):
        text = text.upper()
        if text == "PASS":
            return None
        x, y = LETTERS.find(text[0]), int(text[1:]) - 1 if text[1:].isdigit() else -1
        if not (0 <= x < self.board.size and 0 <= y < self.board.size):
            raise ValueError("invalid vertex")
        return y * self.board.size + x

    @staticmethod
    def colour(text):
        c = text.lower()
        if c in ("b", "black"):
            return BLACK
        if c in ("w", "white"):
            return WHITE
        raise ValueError(text)

    @staticmethod
    def result(diff):
        return "0" if diff == 0 else ("B+%g" if diff > 0 else "W+%g") % abs(diff)

    def move(self, color, i):
        bd = self.board
        if i is None:
            r = (bd.cells, None, 0)
        else:
            r = bd.play(bd.cells, bd.ko, color, i)
            if r is None:
                raise ValueError("illegal move")
        self.history.append((bd.cells, bd.ko, self.to_move, i))
        bd.cells, bd.ko, self.to_move = r[0], r[1], 3 - color

    def handicap(self, n):
        """Fixed handicap points of the GTP specification."""
        s = self.board.size
        lo = 3 if s >= 13 else 2
        hi, mid = s - 1 - lo, s // 2
        if s < 7 or n < 2 or n > (9 if s % 2 and s > 7 else 4):
            raise ValueError("invalid handicap")
        pts = [(lo, lo), (hi, hi), (lo, hi), (hi, lo), (lo, mid), (hi, mid), (mid, lo), (mid, hi)]
        pts = pts[:n if n <= 4 else n - n % 2] + ([(mid, mid)] if n >= 5 and n % 2 else [])
        return [y * s + x for x, y in pts]

    def genmove(self, color, style):
        """Search, log, play; returns (search, vertex text)."""
        search = Search(self, color)
        search.run(VISITS)
        best = search.ranked()[0]
        move = best[0]
        # pass back when the opponent passed and the count is ours; resign a lost late game
        if self.history and self.history[-1][3] is None:
            lead = self.board.area(self.board.cells) - self.komi
            if (lead if color == BLACK else -lead) > 0:
                move = None
        if style:
            for line in search.log(style, len(self.history) + 1):
                sys.stderr.write(line + "\n")
            sys.stderr.flush()
        if move is not None and search.stats(best)[0] < 0.02 and len(self.history) > self.board.n / 2:
            return search, "resign"
        self.move(color, move)
        return search, self.vertex(move)

    def showboard(self):
        s, b = self.board.size, self.board.cells
        head = "   " + " ".join(LETTERS[:s])
        rows = ["%2d %s %d" % (y + 1, " ".join(".XO"[b[y * s + x]] for x in range(s)), y + 1)
                for y in reversed(range(s))]
        return "\n".join([head] + rows + [head])


def analyze(game, out, args, style, lines):
    """Header at once, then one info line per interval until the next command arrives."""
    color, interval = game.to_move, None
    it = iter(args)
    for a in it:
        if a.lower() in ("b", "w", "black", "white"):
            color = Game.colour(a)
        elif a == "interval":
            interval = int(next(it))
        elif a.isdigit() and interval is None:
            interval = int(a)
    out("")
    search = Search(game, color)
    due = time.time() + (interval or 0) / 100.0
    while True:
        try:
            line = lines.get_nowait()
            break
        except queue.Empty:
            for _ in range(10):
                search.visit()
            if interval and time.time() >= due and search.total:
                sys.stdout.write(search.info(style) + "\n")
                sys.stdout.flush()
                due += interval / 100.0
    sys.stdout.write("\n")
    sys.stdout.flush()
    return line


def main():
    if "--help" in sys.argv or "-h" in sys.argv:
        print("usage: %s [ignored engine options]  (GTP on stdin/stdout)" % os.path.basename(sys.argv[0]))
        return
    game = Game(part_of(sys.argv[0]))
    lines = queue.Queue()

    def read():
        for line in sys.stdin:
            lines.put(line)
        lines.put(None)
    threading.Thread(target=read, daemon=True).start()
    pending = []  # the line that ended an analysis
    while True:
        line = pending.pop() if pending else lines.get()
        if line is None:
            return
        words = line.split("#")[0].replace("\t", " ").split()
        if not words:
            continue
        cid = words.pop(0) if words[0].isdigit() else ""
        if not words:
            continue
        cmd, args = words[0], words[1:]

        def out(text, ok=True, end="\n\n"):
            sys.stdout.write(("=" if ok else "?") + cid + (" " + text if text else "") + end)
            sys.stdout.flush()
        # analysis lines: KataGo's own, or Leela Zero's (AQ's have no lcb)
        style = "kata" if cmd.startswith("kata") else "aq" if game.style == "aq" else "lz"
        try:
            if cmd not in game.commands:
                out("unknown command", False)
            elif cmd == "protocol_version":
                out("2")
            elif cmd == "name":
                out(game.name)
            elif cmd == "version":
                out("0.1 (stand-in)")
            elif cmd == "list_commands":
                out("\n".join(game.commands))
            elif cmd == "known_command":
                out("true" if args and args[0] in game.commands else "false")
            elif cmd == "boardsize":
                if not 2 <= int(args[0]) <= 25:
                    raise ValueError("unacceptable size")
                game.new_board(int(args[0]))
                out("")
            elif cmd == "clear_board":
                game.new_board(game.board.size)
                out("")
            elif cmd == "komi":
                game.komi = float(args[0])
                out("")
            elif cmd == "play":
                game.move(Game.colour(args[0]), game.point(args[1]))
                out("")
            elif cmd == "undo":
                if not game.history:
                    raise ValueError("cannot undo")
                bd = game.board
                bd.cells, bd.ko, game.to_move, _ = game.history.pop()
                out("")
            elif cmd in ("set_free_handicap", "fixed_handicap", "place_free_handicap"):
                if any(game.board.cells):
                    raise ValueError("board not empty")
                pts = ([game.point(v) for v in args] if cmd == "set_free_handicap"
                       else game.handicap(int(args[0])))
                for i in pts:
                    game.board.cells[i] = BLACK
                game.to_move = WHITE
                out("" if cmd == "set_free_handicap" else " ".join(game.vertex(i) for i in pts))
            elif cmd in ("time_settings", "time_left"):
                out("")
            elif cmd == "showboard":
                out("\n" + game.showboard())
            elif cmd == "final_score":
                out(Game.result(game.board.area(game.board.cells) - game.komi))
            elif cmd == "genmove":
                out(game.genmove(Game.colour(args[0]), game.style)[1])
            elif cmd in ("kata-genmove_analyze", "lz-genmove_analyze"):
                search, move = game.genmove(Game.colour(args[0]), None)
                out("", end="\n")
                sys.stdout.write(search.info(style) + "\nplay %s\n\n" % move)
                sys.stdout.flush()
            elif cmd in ("lz-analyze", "kata-analyze"):
                pending.append(analyze(game, lambda t: out(t, end="\n"), args, style, lines))
            elif cmd == "quit":
                out("")
                return
        except (ValueError, IndexError) as e:
            out(str(e) or "syntax error", False)


if __name__ == "__main__":
    main()
