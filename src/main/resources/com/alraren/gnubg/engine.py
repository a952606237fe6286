# The app's side of its connection to gnubg: run by `gnubg -t -q -r -p engine.py`, it reads one
# JSON request a line on stdin and answers one line tagged "@@R " (rollout progress "@@P ").
# Boards to and from the app: 50 ints, side 0 (You, gnubg's player 1) then side 1 (GNU, player 0),
# each half indexed from its own side (0 = its 1-point, 24 = its bar).
import gnubg, json, os, random, select, sys, tempfile

B64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
out = sys.__stdout__


def reply(tag, obj):
    out.write(tag + json.dumps(obj) + "\n")
    out.flush()


def command(cmd):
    # gnubg reports a bad ID or command on stderr: catch it to tell success from failure.
    with tempfile.TemporaryFile("w+") as f:
        saved = os.dup(2)
        os.dup2(f.fileno(), 2)
        try:
            gnubg.command(cmd)
        finally:
            os.dup2(saved, 2)
            os.close(saved)
        f.seek(0)
        return f.read().strip()


def match_state():
    bits = 0
    for i, c in enumerate(gnubg.matchid()):
        bits |= B64.index(c) << (6 * (len(gnubg.matchid()) - 1 - i))
    raw = bits.to_bytes(9, "big")
    n = int.from_bytes(raw, "little")
    get = lambda at, width: (n >> at) & ((1 << width) - 1)
    owner = get(4, 2)
    return {"cube": 1 << get(0, 4), "cubeOwner": -1 if owner == 3 else 1 - owner, "turn": 1 - get(11, 1),
            "crawford": get(7, 1), "d0": get(15, 3), "d1": get(18, 3), "matchTo": get(21, 15),
            "scoreE": get(36, 15), "scoreH": get(51, 15)}


def match_id(d0, d1, turn, scoreH, scoreE, matchTo, cube, cubeOwner, crawford):
    fields = [(cube.bit_length() - 1, 4), (3 if cubeOwner < 0 else 1 - cubeOwner, 2), (1 - turn, 1),
              (crawford, 1), (1, 3), (1 - turn, 1), (0, 1), (0, 2), (d0, 3), (d1, 3), (matchTo, 15),
              (scoreE, 15), (scoreH, 15)]
    n, at = 0, 0
    for value, width in fields:
        n |= value << at
        at += width
    bits = int.from_bytes(n.to_bytes(9, "little"), "big")
    return "".join(B64[(bits >> (6 * (11 - i))) & 63] for i in range(12))


def to_gnubg(board, turn):
    halves = (list(board[25:50]), list(board[0:25]))
    return halves if turn == 0 else halves[::-1]


def to_app(b, turn):
    return list(b[1]) + list(b[0]) if turn == 0 else list(b[0]) + list(b[1])


def apply_move(b, hops):
    opp, me = [list(b[0]), list(b[1])]
    for f, t in hops:
        me[f] -= 1
        if t >= 0:
            me[t] += 1
            if opp[23 - t] == 1:
                opp[23 - t] = 0
                opp[24] += 1
    return (tuple(opp), tuple(me))


def legal_moves(b, dice):
    # Every play of the dice, hop by hop in each order, using as many dice as can be used and the
    # larger die when only one can.
    seqs = []

    def walk(board, left, hops):
        me, opp = board[1], board[0]
        found = False
        for k, d in enumerate(left):
            if d in left[:k]:
                continue
            froms = [24] if me[24] else [p for p in range(24) if me[p]]
            for f in froms:
                t = f - d
                if t < 0:
                    if any(me[p] for p in range(6, 25)) or (t < -1 and any(me[p] for p in range(f + 1, 6))):
                        continue
                    t = -1
                elif opp[23 - t] > 1:
                    continue
                found = True
                walk(apply_move(board, [(f, t)]), left[:k] + left[k + 1:], hops + [(f, t)])
        if not found:
            seqs.append((hops, board))

    walk(b, [dice[0]] * 4 if dice[0] == dice[1] else list(dice), [])
    most = max(len(h) for h, _ in seqs)
    seqs = [s for s in seqs if len(s[0]) == most]
    if most == 1 and dice[0] != dice[1]:
        big = [s for s in seqs if s[0][0][0] - max(s[0][0][1], -1) >= max(dice) or s[0][0][1] < 0]
        seqs = [s for s in seqs if abs(s[0][0][0] - s[0][0][1]) == max(dice)] or big or seqs
    return seqs


def flat(hops):
    return [x for h in hops for x in h]


def zero_based(move):
    # gnubg's move tuples count points from 1 (bar 25, off 0); the app's anMove counts from 0.
    return [x - 1 for x in move]


def analyse(req):
    m = match_state()
    b = gnubg.board()
    res = {"board": to_app(b, m["turn"]), "raw": list(b[0]) + list(b[1]), "state": m}
    ci, ec = gnubg.cubeinfo(), gnubg.evalcontext()
    if m["d0"] > 0:
        cands = []
        for h in gnubg.hint(req.get("n", 20))["hint"]:
            probs = list(h["details"]["probs"])
            cands.append({"text": h["move"], "equity": h["equity"], "move": zero_based(flat(gnubg.parsemove(h["move"]))),
                          "outputs": probs + [h["details"].get("score", h["equity"])]})
        res["candidates"] = cands
    else:
        best, nd, dt, dp, code, verdict = gnubg.cfevaluate(b, ci, ec)
        res["cube"] = {"verdict": verdict, "code": code, "eq": [best, nd, dt, dp],
                       "win": list(gnubg.evaluate(b, ci, ec)) + [best]}
    return res


def cancelled():
    while select.select([sys.stdin], [], [], 0)[0]:
        line = sys.stdin.readline()
        if not line or line.strip() == "cancel":
            return True
    return False


def play_out(b, rng, ci, plies):
    # One truncated game from b (player on roll to move first); outputs from the root's side.
    ec = dict(gnubg.evalcontext(), plies=0, cubeful=0)
    ci = dict(ci, cube=1, cubeowner=-1)
    flip = False
    for _ in range(plies):
        dice = (rng.randint(1, 6), rng.randint(1, 6))
        move = zero_based(gnubg.findbestmove(b, ci, ec, dice))
        b = apply_move(b, list(zip(move[0::2], move[1::2])))
        if sum(b[1]) == 0:
            g = 1.0 if sum(b[0]) == 15 else 0.0
            r = [1.0, g, 0.0, 0.0, 0.0]
            return swap_out(r) if flip else r
        b = (b[1], b[0])
        flip = not flip
    r = list(gnubg.evaluate(b, ci, ec))[:5]
    return swap_out(r) if flip else r


def swap_out(r):
    return [1.0 - r[0], r[3], r[4], r[1], r[2]]


def equity(r):
    return 2 * r[0] - 1 + r[1] - r[3] + r[2] - r[4]


def stats(rows):
    n = len(rows)
    cols = list(zip(*[r + [equity(r)] for r in rows]))
    means = [sum(c) / n for c in cols]
    errs = [(sum((x - mu) ** 2 for x in c) / max(n - 1, 1) / n) ** 0.5 for c, mu in zip(cols, means)]
    return means + [means[-1]], errs + [errs[-1]]


def rollout(req):
    trials, seed = req["trials"], req["seed"]
    b, ci = gnubg.board(), gnubg.cubeinfo()
    moves = req.get("moves")
    starts = [apply_move(b, list(zip(m[0::2], m[1::2]))) for m in moves] if moves else [b]
    rows = [[] for _ in starts]
    for i, s in enumerate(starts):
        rng = random.Random(seed)
        for t in range(trials):
            if cancelled():
                return {"cancelled": True}
            r = play_out((s[1], s[0]), rng, ci, 7) if moves else play_out(s, rng, ci, 7)
            rows[i].append(swap_out(r) if moves else r)
            reply("@@P ", {"current": i, "done": [len(x) for x in rows],
                           "equity": [stats(x)[0][5] if x else 0.0 for x in rows]})
    means, errs = stats(rows[0])
    return {"result": means + errs, "equity": [stats(x)[0][5] for x in rows]}


def handle(req):
    op = req["op"]
    if op == "setid":
        err = command("set gnubgid " + req["id"])
        return {"ok": not err, "error": err}
    if op == "ids":
        try:
            return {"ids": [gnubg.positionid(), gnubg.matchid()]}
        except ValueError:
            return {"ids": None}
    if op == "fromstate":
        s = req
        pos = gnubg.positionid(to_gnubg(s["board"], s["turn"]))
        return {"id": pos + ":" + match_id(s["d0"], s["d1"], s["turn"], s["scoreH"], s["scoreE"], s["matchTo"],
                                           s["cube"], s["cubeOwner"], s["crawford"])}
    if op == "analyse":
        return analyse(req)
    if op == "swap":
        m = match_state()
        pos = gnubg.positionid()
        err = command("set gnubgid %s:%s" % (pos, match_id(m["d0"], m["d1"], 1 - m["turn"], m["scoreE"], m["scoreH"],
                                                          m["matchTo"], m["cube"], m["cubeOwner"] if m["cubeOwner"] < 0 else 1 - m["cubeOwner"], m["crawford"])))
        return analyse(req) if not err else {"error": err}
    if op == "rollout":
        return rollout(req)
    if op == "legal":
        b = to_gnubg(req["board"], req["side"])
        return {"moves": [{"hops": flat(h), "board": to_app(nb, req["side"])}
                          for h, nb in legal_moves(b, req["dice"]) if h]}
    if op == "best":
        b = to_gnubg(req["board"], req["side"])
        ci = dict(gnubg.cubeinfo(), move=0)
        ec = dict(gnubg.evalcontext(), noise=float(req.get("noise", 0.0)), deterministic=0 if req.get("noise") else 1)
        move = zero_based(gnubg.findbestmove(b, ci, ec, tuple(req["dice"])))
        nb = apply_move(b, list(zip(move[0::2], move[1::2])))
        return {"hops": list(move), "board": to_app(nb, req["side"])}
    if op == "rank":
        # Cubeless equity of each given resulting board for the side that moved, best first.
        ec = dict(gnubg.evalcontext(), plies=0)
        ci = gnubg.cubeinfo()
        eqs = [-list(gnubg.evaluate(tuple(to_gnubg(nb, 1 - req["side"])), ci, ec))[5] for nb in req["boards"]]
        return {"equity": eqs, "mwc": [gnubg.eq2mwc(e, ci) for e in eqs] if req.get("matchTo") else None}
    raise ValueError("unknown op " + op)


while True:
    line = sys.stdin.readline()
    if not line:
        break
    if not line.strip() or line.strip() == "cancel":
        continue
    try:
        reply("@@R ", handle(json.loads(line)))
    except Exception as e:
        reply("@@R ", {"error": "%s: %s" % (type(e).__name__, e)})
