package evrilio.talren.business.result;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;

/**
 * Tensile-capacity origin of a reinforcement, stored by its ordinal code. The order of the
 * constants fixes the codes 0, 1 and 2, so inserting or reordering constants changes what stored
 * codes mean.
 */
public enum ITensileProperty implements CodedEnum
{
	/**
	 * Rien.
	 */
	NOTHING
	{
		@Override
		public String toString()
		{
			// Returns null rather than a label, so callers that print this value get no text for
			// the no-origin case.
			return null;
		}

		@Override
		public String getExplicitSentence(CompiledReinforcement creinf, IPTensileProperty iptr)
		{
			// The checks run in order and the first matching subtype wins. A reinforcement
			// matching none of them gets an empty sentence.
			if(creinf instanceof CompiledNail)
			{
				return Resource.getLabel("itr_iptr_clou_rien");
			}
			if(creinf instanceof CompiledAnchor)
			{
				return Resource.getLabel("itr_iptr_tirant_rien");
			}
			if(creinf instanceof CompiledStrip)
			{
				return Resource.getLabel("itr_iptr_bande_rien");
			}
			if(creinf instanceof CompiledStrut)
			{
				return Resource.getLabel("itr_iptr_buton_rien");
			}
			// Other reinforcement kinds have no wording, so the sentence is empty.
			return "";
		}
	},
	/**
	 * Par acier.
	 */
	STEEL
	{
		@Override
		public String toString()
		{
			return Resource.getLabel("itr_par_acier");
		}

		@Override
		public String getExplicitSentence(CompiledReinforcement creinf, IPTensileProperty iptr)
		{
			if(creinf instanceof CompiledNail)
			{
				// The suffix from the governing soil-reinforcement property is appended after a
				// single space. This call dereferences iptr, so iptr must not be null here,
				// whereas NOTHING never reads it.
				return Resource.getLabel("itr_iptr_clou_par_acier") + " " + iptr.getExplicitSentenceSuffix();
			}
			if(creinf instanceof CompiledAnchor)
			{
				return Resource.getLabel("itr_iptr_tirant_par_acier") + " " + iptr.getExplicitSentenceSuffix();
			}
			if(creinf instanceof CompiledStrip)
			{
				return Resource.getLabel("itr_iptr_bande_par_acier") + " " + iptr.getExplicitSentenceSuffix();
			}
			if(creinf instanceof CompiledStrut)
			{
				return Resource.getLabel("itr_iptr_buton_par_acier") + " " + iptr.getExplicitSentenceSuffix();
			}
			return "";
		}
	},
	/**
	 * Par frottement.
	 */
	SOIL_NAIL_INTERACTION
	{
		@Override
		public String toString()
		{
			return Resource.getLabel("itr_par_frottement");
		}

		@Override
		public String getExplicitSentence(CompiledReinforcement creinf, IPTensileProperty iptr)
		{
			if(creinf instanceof CompiledNail)
			{
				return Resource.getLabel("itr_iptr_clou_par_frottement") + " " + iptr.getExplicitSentenceSuffix();
			}
			if(creinf instanceof CompiledAnchor)
			{
				return Resource.getLabel("itr_iptr_tirant_par_frottement") + " " + iptr.getExplicitSentenceSuffix();
			}
			if(creinf instanceof CompiledStrip)
			{
				return Resource.getLabel("itr_iptr_bande_par_frottement") + " " + iptr.getExplicitSentenceSuffix();
			}
			if(creinf instanceof CompiledStrut)
			{
				return Resource.getLabel("itr_iptr_buton_par_frottement") + " " + iptr.getExplicitSentenceSuffix();
			}
			return "";
		}
	};
	
	/**
	 * The code is the ordinal, so it must stay consistent with the explicit mapping in
	 * getITensilePropertyFromCode.
	 */
	@Override
	public int getCode()
	{
		return ordinal();
	}
	
	/**
	 * Renvoie la phrase explicite de la propriété actuelle pour l'armature donnée.
	 * @param creinf                    L'armature compilée.
	 * @param iptr                      La propriété la plus contraignante de l'interaction sol-armature.
	 * @return                          Phrase expliquant la propriété précédemment sélectionnée de l'interaction sol-clou contraignante
	 *                                  (Renvoi une chaîne vide par défaut).
	 */
	public abstract String getExplicitSentence(CompiledReinforcement creinf, IPTensileProperty iptr);
	
	/**
	 * Renvoie une propriété de l'énumération dont le code est passé en paramètre.
	 * @param code	                    Le code de la propriété à récupérer.
	 * @return                          La propriété correspondante (NOTHING par défaut).
	 */
	public static ITensileProperty getITensilePropertyFromCode(int code)
	{
		// The mapping is spelled out rather than indexing values(). Any code outside 0 to 2,
		// including negative ones, falls back to NOTHING instead of throwing.
		switch(code)
		{
		case 0 :
			return NOTHING;
		case 1 :
			return STEEL;
		case 2 :
			return SOIL_NAIL_INTERACTION;
		default :
			return NOTHING;
		}
	}
}
