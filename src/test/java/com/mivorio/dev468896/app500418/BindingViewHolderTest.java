/*
 * Checks, under Robolectric, two things on the real data-binding library. DataBindingViewResolver
 * hands back the clickable view of an ItemBinding and null for any other binding.
 * BindingViewHolder takes the binding's root as its itemView and passes itself to the binding as
 * variable 43. RecordingBinding is a minimal ViewDataBinding whose setVariable stores each value
 * by id, so the test can read back what the holder set without any generated binding code.
 */
package com.mivorio.dev468896.app500418;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.mivorio.dev468896.app500418.databinding.ItemBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * BindingViewHolder on the real data-binding library, and DataBindingViewResolver's rule that only
 * an ItemBinding yields a clickable view.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingViewHolderTest {

    @Test
    public void holderShowsRootAndIsBoundUnder43AndOnlyItemBindingYieldsItsView() {
        Context context = RuntimeEnvironment.getApplication();
        View clickable = new View(context);
        // The ItemBinding is built by hand around a known clickable view, so the resolver must
        // return that very instance; that is why assertSame is used rather than equality.
        ItemBinding item = new ItemBinding(null, new FrameLayout(context), clickable);
        RecordingBinding other = new RecordingBinding(new FrameLayout(context));

        DataBindingViewResolver resolver = new DataBindingViewResolver();
        assertSame(clickable, resolver.resolveView(item));
        assertNull(resolver.resolveView(other));

        // Only the constructor runs before the checks, with no bind call after it, so both the
        // itemView and the entry under 43 must come from construction alone.
        BindingViewHolder holder = new BindingViewHolder(other);
        assertSame(other.getRoot(), holder.itemView);
        assertSame(holder, other.variables.get(43));
    }

    /** A binding that keeps the variables it is given. */
    private static final class RecordingBinding extends ViewDataBinding {
        final SparseArray<Object> variables = new SparseArray<>();

        RecordingBinding(View root) {
            // The binding has no component and zero local fields, so it observes nothing and
            // onFieldChange has nothing to report; it simply returns false.
            super(null, root, 0);
        }

        @Override
        public boolean setVariable(int variableId, Object variable) {
            // Every id is recorded and accepted, so the test can look up whichever id the holder
            // used.
            variables.put(variableId, variable);
            return true;
        }

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            return false;
        }

        @Override
        protected void executeBindings() {
        }

        @Override
        public void invalidateAll() {
        }

        @Override
        public boolean hasPendingBindings() {
            return false;
        }
    }
}
