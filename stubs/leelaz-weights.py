#!/usr/bin/env python3
"""Stand-in for a Leela Zero network file (no network can be downloaded here).

Writes a tiny but valid Leela Zero weights file (text format version 1) filled with random
values, so that Debian's leela-zero runs, e.g.
    /usr/games/leelaz --gtp --noponder --cpu-only -t 1 -v 50 -w FILE
Usage: leelaz-weights.py OUT[.gz] [FILTERS [BLOCKS]]   (defaults 8 filters, 1 residual block)
"""
import gzip
import random
import sys

BOARD = 19 * 19
INPUT_PLANES = 18


def layers(filters, blocks):
    """(value count, is a batch-norm variance) of every line after the version line."""
    def conv(inputs, outputs, size):
        # weights, biases, batch-norm means, batch-norm variances
        return [(inputs * outputs * size * size, False), (outputs, False), (outputs, False), (outputs, True)]

    def fc(inputs, outputs):
        return [(inputs * outputs, False), (outputs, False)]
    out = conv(INPUT_PLANES, filters, 3)
    for _ in range(blocks):
        out += conv(filters, filters, 3) + conv(filters, filters, 3)
    out += conv(filters, 2, 1) + fc(2 * BOARD, BOARD + 1)           # policy head
    out += conv(filters, 1, 1) + fc(BOARD, 256) + fc(256, 1)       # value head
    return out


def main():
    if len(sys.argv) < 2:
        sys.exit(__doc__)
    path = sys.argv[1]
    filters = int(sys.argv[2]) if len(sys.argv) > 2 else 8
    blocks = int(sys.argv[3]) if len(sys.argv) > 3 else 1
    opener = gzip.open if path.endswith(".gz") else open
    with opener(path, "wt") as f:
        f.write("1\n")
        for n, variance in layers(filters, blocks):
            if variance:  # must stay positive
                values = (random.uniform(0.5, 1.5) for _ in range(n))
            else:
                values = (random.gauss(0.0, 0.1) for _ in range(n))
            f.write(" ".join("%.4g" % v for v in values) + "\n")


if __name__ == "__main__":
    main()
