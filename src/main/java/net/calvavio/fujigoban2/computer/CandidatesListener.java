package net.calvavio.fujigoban2.computer;

import java.util.List;

import net.calvavio.sgf.property.AbstractPropertyMove;

/**
 * 候補手リスナー.
 *
 */
public interface CandidatesListener {

    /**
     * 候補手が変わったときに呼ばれる.
     *
     * @param candidates
     *            候補手一覧
     */
    void onCandidatesChanged(final List<AbstractPropertyMove> candidates);

}
