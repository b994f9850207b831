/*
 * Mutable holder for the per-category scores that make up a risk total, as printed by
 * MessageManager.sendRiskBreakdown. Each setter stores its value unchanged. The total is a
 * separate field that keeps its last value until recalculateTotal or setTotalScore updates it.
 */
package me.zaltalin.model;

public class RiskBreakdown {

    private int blocksBrokenScore;
    private int blocksPlacedScore;
    private int containersScore;
    private int explosionsScore;
    private int rapidActivityScore;
    private int valuableBlocksScore;
    private int totalScore;

    public int getBlocksBrokenScore() { return blocksBrokenScore; }
    public void setBlocksBrokenScore(int v) { this.blocksBrokenScore = v; }

    public int getBlocksPlacedScore() { return blocksPlacedScore; }
    public void setBlocksPlacedScore(int v) { this.blocksPlacedScore = v; }

    public int getContainersScore() { return containersScore; }
    public void setContainersScore(int v) { this.containersScore = v; }

    public int getExplosionsScore() { return explosionsScore; }
    public void setExplosionsScore(int v) { this.explosionsScore = v; }

    public int getRapidActivityScore() { return rapidActivityScore; }
    public void setRapidActivityScore(int v) { this.rapidActivityScore = v; }

    public int getValuableBlocksScore() { return valuableBlocksScore; }
    public void setValuableBlocksScore(int v) { this.valuableBlocksScore = v; }

    public int getTotalScore() { return totalScore; }
    public void setTotalScore(int v) { this.totalScore = v; }

    /**
     * Sums the six category scores and caps the result at 100, so 40+30+20+15+0+5 = 110 becomes
     * 100. There is no lower bound, so negative components can pull the total below zero.
     */
    public void recalculateTotal() {
        this.totalScore = Math.min(100,
            blocksBrokenScore + blocksPlacedScore + containersScore
            + explosionsScore + rapidActivityScore + valuableBlocksScore);
    }
}
