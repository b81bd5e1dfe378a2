/*
 * Base for the dispatch value snapshots. It carries an optional map of extra parameters shared by
 * every subtype and makes each subtype name its priority. Equality, hashing and the text form look
 * only at that map, never at subtype fields.
 */
package com.synefen.backend.domain.system.dispatch.snapshots;

import java.util.Map;

/**
 * 值快照
 * <p>
 * 父类用来保存所有的值快照的属性,比如上下文等
 * 子类去填充具体的参数
 */
public abstract class ValueSnapshot {

    /**
     * 获取该快照的优先级
     *
     * @return 权重
     */
    protected abstract PriorityValue getPriority();

    /**
     * The map may be null. The setter stores the caller's map reference itself, so later changes
     * to that map show through here.
     */
    private Map<String, Object> additionalParams;

    public Map<String, Object> getAdditionalParams() {
        return additionalParams;
    }

    public void setAdditionalParams(final Map<String, Object> additionalParams) {
        this.additionalParams = additionalParams;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ValueSnapshot))
            return false;
        ValueSnapshot other = (ValueSnapshot) o;
        // A subclass that overrides canEqual can refuse equality even when the other side accepts
        // it, which keeps equals symmetric.
        if (!other.canEqual(this))
            return false;
        Object thisAdditionalParams = getAdditionalParams(), otherAdditionalParams = other.getAdditionalParams();
        // Returns true when both maps are null or when they are equal by Map.equals.
        return !((thisAdditionalParams == null) ? (otherAdditionalParams != null) : !thisAdditionalParams.equals(otherAdditionalParams));
    }

    protected boolean canEqual(final Object other) {
        return (other instanceof ValueSnapshot);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object additionalParamsValue = getAdditionalParams();
        // A null map gives 1*59+43 = 102, and an empty map gives 1*59+0 = 59.
        result = result * PRIME + ((additionalParamsValue == null) ? 43 : additionalParamsValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ValueSnapshot(additionalParams=" + getAdditionalParams() + ")";
    }

    /**
     * 不同的快照优先级
     */
    enum PriorityValue {

        /**
         * 一级域
         */
        Domain(100),

        /**
         * 部门
         */
        Depart(90),

        /**
         * 用户
         */
        User(80),

        /**
         * 普通
         */
        Normal(1);

        private final int value;

        /**
         * Each constant keeps a fixed weight, from Domain 100 down to Normal 1, and getValue
         * exposes it.
         */
        PriorityValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
