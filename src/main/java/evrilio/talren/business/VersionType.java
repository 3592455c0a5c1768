/*
 * Lists the program's editions, each showing a localized label as its text. isComplete groups the
 * complete and complete-with-wall editions.
 */
package evrilio.talren.business;

import evrilio.common.Resource;

/**
 * Different versions of TALREN
 * 
 */
public enum VersionType
{
	/** Complete version */
	COMPLETE{
		@Override
		public String toString()
		{
			return Resource.getLabel("complete");
		}
	},
	/** LT version */
	LT
	{
        @Override
        public String toString()
        {
            return Resource.getLabel("lt");
        }
    },
	/** Complete version with wall*/
	COMPLETE_WITH_WALL
	{
        @Override
        public String toString()
        {
            return Resource.getLabel("complete_avec_mur");
        }
    },
	/** Evaluation version */
	EVALUATION
	{
        @Override
        public String toString()
        {
            return Resource.getLabel("evaluation");
        }
    };

	public boolean isComplete()
	{
		// LT and EVALUATION both give false here.
		return this == COMPLETE || this == COMPLETE_WITH_WALL;
	}
}
