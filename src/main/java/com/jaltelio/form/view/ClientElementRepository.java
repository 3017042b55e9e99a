/*
 * Maps each form template model class to the Swing form element class that displays it, and builds
 * those elements from template elements. A single, lazily created instance holds a Hashtable that
 * the constructor fills with sixteen pairs. getFormElement looks up the template's exact runtime
 * class, creates the view class through reflection and copies the template's element UID onto the
 * new element.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.model.BitmapImageFormTemplateElement;
import com.jaltelio.form.model.BusinessUnitFieldFormTemplateElement;
import com.jaltelio.form.model.CalendarFieldTemplateElement;
import com.jaltelio.form.model.CentralCounterFormTemplateElement;
import com.jaltelio.form.model.CheckBoxFormTemplateElement;
import com.jaltelio.form.model.CounterFormTemplateElement;
import com.jaltelio.form.model.DistributionFormTemplateElement;
import com.jaltelio.form.model.EmployeeFieldFormTemplateElement;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.HTMLEditorFormTemplateElement;
import com.jaltelio.form.model.InfoTextFormTemplateElement;
import com.jaltelio.form.model.LabelFormTemplateElement;
import com.jaltelio.form.model.RadioButtonTemplateElement;
import com.jaltelio.form.model.ScribbleFormTemplateElement;
import com.jaltelio.form.model.TableFormTemplateElement;
import com.jaltelio.form.model.TextEditorFormTemplateElement;
import com.jaltelio.form.model.TextFieldFormTemplateElement;
import com.jaltelio.form.view.components.BasicFormElement;
import com.jaltelio.form.view.components.BitmapImageFormElement;
import com.jaltelio.form.view.components.BusinessUnitFieldFormElement;
import com.jaltelio.form.view.components.CalendarFieldFormElement;
import com.jaltelio.form.view.components.CentralCounterFormElement;
import com.jaltelio.form.view.components.CheckBoxFormElement;
import com.jaltelio.form.view.components.CounterFormElement;
import com.jaltelio.form.view.components.DistributionFormElement;
import com.jaltelio.form.view.components.EmployeeFieldFormElement;
import com.jaltelio.form.view.components.HTMLEditorFormElement;
import com.jaltelio.form.view.components.InfoTextFormElement;
import com.jaltelio.form.view.components.LabelFormElement;
import com.jaltelio.form.view.components.RadioButtonFormElement;
import com.jaltelio.form.view.components.ScribbleFormElement;
import com.jaltelio.form.view.components.TableFormElement;
import com.jaltelio.form.view.components.TextEditorFormElement;
import com.jaltelio.form.view.components.TextFieldFormElement;

import java.util.Hashtable;

public class ClientElementRepository
{
    /**
     * Created on the first getInstance call with no locking; every later call returns the same
     * object.
     */
    private static ClientElementRepository instance = null;
    /**
     * The key is the template model class and the value is the view class; with raw Class values,
     * the created object must be cast at the point of use.
     */
    private Hashtable<Class, Class> elementsHashtable = new Hashtable();

    /**
     * Private, so the mapping is built exactly once and callers cannot add further pairs.
     */
    private ClientElementRepository()
    {
        this.elementsHashtable.put(LabelFormTemplateElement.class, LabelFormElement.class);
        this.elementsHashtable.put(TextFieldFormTemplateElement.class, TextFieldFormElement.class);
        this.elementsHashtable.put(CalendarFieldTemplateElement.class, CalendarFieldFormElement.class);
        this.elementsHashtable.put(CheckBoxFormTemplateElement.class, CheckBoxFormElement.class);
        this.elementsHashtable.put(RadioButtonTemplateElement.class, RadioButtonFormElement.class);
        this.elementsHashtable.put(TextEditorFormTemplateElement.class, TextEditorFormElement.class);
        this.elementsHashtable.put(HTMLEditorFormTemplateElement.class, HTMLEditorFormElement.class);
        this.elementsHashtable.put(TableFormTemplateElement.class, TableFormElement.class);
        this.elementsHashtable.put(BitmapImageFormTemplateElement.class, BitmapImageFormElement.class);
        this.elementsHashtable.put(ScribbleFormTemplateElement.class, ScribbleFormElement.class);
        this.elementsHashtable.put(InfoTextFormTemplateElement.class, InfoTextFormElement.class);
        this.elementsHashtable.put(DistributionFormTemplateElement.class, DistributionFormElement.class);
        this.elementsHashtable.put(CounterFormTemplateElement.class, CounterFormElement.class);
        this.elementsHashtable.put(EmployeeFieldFormTemplateElement.class, EmployeeFieldFormElement.class);
        this.elementsHashtable.put(BusinessUnitFieldFormTemplateElement.class, BusinessUnitFieldFormElement.class);
        this.elementsHashtable.put(CentralCounterFormTemplateElement.class, CentralCounterFormElement.class);
    }

    public static ClientElementRepository getInstance()
    {
        if (ClientElementRepository.instance == null)
            ClientElementRepository.instance = new ClientElementRepository();

        return ClientElementRepository.instance;
    }

    /**
     * The lookup uses the exact runtime class, so a subclass of a mapped template finds no entry.
     * An unmapped class gives null from get, and the call then fails with a NullPointerException.
     * newInstance needs an accessible no-argument constructor and passes its failures to the
     * caller. For example, a TextFieldFormTemplateElement yields a new TextFieldFormElement that
     * carries the same UID.
     */
    public BasicFormElement getFormElement(FormTemplateElement templateElement) throws Exception
    {
        BasicFormElement formElement = (BasicFormElement) elementsHashtable.get(templateElement.getClass()).newInstance();
        // The element UID is the only value copied here; this method takes no other data from the
        // template into the new element.
        formElement.setElementUID(templateElement.getElementUID());

        return formElement;
    }
}
